package com.sydalia.portal.uiObjects.chart;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class RendererActivator {

	// Creates the renderer class of this package by name; its toString() gives the HTML
	public static Object activate(String strClassName, HashMap hmParams) throws Exception {
		Class classRenderer = Class.forName("com.sydalia.portal.uiObjects.chart." + strClassName);
		Class[] arrParamClasses = new Class[] { HashMap.class };
		// The class must declare a constructor taking exactly a HashMap; exceptions it throws
		// arrive wrapped in InvocationTargetException.
		Constructor constructor = classRenderer.getDeclaredConstructor(arrParamClasses);
		Object[] arguments = new Object[] { hmParams };
		return constructor.newInstance(arguments);
	}


}
