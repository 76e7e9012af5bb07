/*
 * Launches MainApp through the JavaFX launcher, showing MyPreloader first.
 */
package es.callanix.addressmanagergb2;

import com.sun.javafx.application.LauncherImpl;

public class Main {

	public static void main(String[] args) {
		LauncherImpl.launchApplication(MainApp.class, MyPreloader.class, args);
	}
}
