package com.drareza;

import app.core2.CoreEntryPoint;
import app.navigation2.AppConstants;
import app.player.ui.PlayerEntryPoint;

/**
 * Declares no members; it only gathers entry point interfaces into one type.
 */
public abstract class AppComponent implements DrareZaApp.AppEntryPoint, CoreEntryPoint, MainActivity.ServiceKey, PlayerEntryPoint, AppConstants, n3.c_2, p3.a_2 {
}
