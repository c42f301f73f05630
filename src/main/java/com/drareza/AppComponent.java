/*
 * Abstract component type that joins the app, core, service, player, navigation-bar and constants
 * entry points with Hilt's activity-retained builder entry point, and is marked as a Dagger
 * GeneratedComponent.
 */
package com.drareza;

import app.core2.CoreEntryPoint;
import app.navigation2.AppConstants;
import app.player.ui.NavigationBarEntryPoint;
import app.player.ui.PlayerEntryPoint;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class AppComponent implements DrareZaApp.AppEntryPoint, CoreEntryPoint, MainActivity.ServiceKey, PlayerEntryPoint, NavigationBarEntryPoint, AppConstants,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
