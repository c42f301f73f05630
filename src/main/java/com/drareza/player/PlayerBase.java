/*
 * Empty abstract class with no fields or methods of its own.
 */
package com.drareza.player;

public abstract class PlayerBase {
}
