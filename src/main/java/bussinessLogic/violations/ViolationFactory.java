/*
 * Maps ruleset ids to the violation manager that handles them, using instances built once in a
 * static block. It withholds any manager for exempt drivers, for events under the Ontario
 * exemption, and for automatic driving events whose clientData1 is 1.
 */
package bussinessLogic.violations;

import android.util.SparseArray;

import bussinessLogic.EventBL;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.Utils;

public class ViolationFactory {

	/**
	 * Keyed by ruleset id. An id without an entry makes get return null, and each stored manager
	 * is reused on every call.
	 */
	private static final SparseArray<ViolationManager> factory;
	
	static
	{
		factory = new SparseArray<ViolationManager>();
		factory.put(0, new USAViolationManager());
		factory.put(1, new USAViolationManager());
			
		factory.put(5, new CanadaViolationManager());
		factory.put(6, new CanadaViolationManager());
		factory.put(19, new OilfieldCanadaViolationManager());
		factory.put(20, new AlbertaViolationManager());
		factory.put(29, new OntarioViolationManager());
		factory.put(30, new OntarioViolationManager());
		factory.put(7, new USAViolationManager());
		factory.put(16, new USAViolationManager());
		factory.put(8, new MexicoViolationManager());
		factory.put(9, new PassengerViolationManager());
		factory.put(10, new PassengerViolationManager());
		factory.put(11, new USAViolationManager());
		factory.put(12, new USAViolationManager());
		factory.put(13, new AsphaltViolationManager());
		factory.put(14, new AsphaltViolationManager());
		factory.put(3, new OilfieldViolationManager());
		factory.put(4, new OilfieldViolationManager());
		factory.put(2, new CaliforniaViolationManager());
		factory.put(15, new CaliforniaViolationManager());
		factory.put(17, new AlaskaViolationManager());
		factory.put(18, new AlaskaViolationManager());
		factory.put(21, new OversizedViolationManager());
		factory.put(22,new OversizedViolationManager());
		factory.put(23, new USAViolationManager());
		factory.put(24, new USAViolationManager());
		factory.put(25, new USAViolationManager());
		factory.put(26, new AlaskaViolationManager());
		factory.put(27, new USAViolationManager());
		factory.put(28, new USAViolationManager());
		factory.put(31, new USAViolationManager());
		factory.put(32, new USAViolationManager());
	}
	
	/**
	 * Callers must handle null, which comes back for the exemption cases below and for any
	 * unregistered ruleset id.
	 */
	public static ViolationManager MakeViolationManager(int ruleSet, Driver driver, Event lastEvent)
	{
		// A null driver skips the exemption-level check, but the Ontario check still applies.
		if((driver != null && driver.getExemption() >= 1) ||
				Utils.IsEventUnderExemptionOntarioEnabled(lastEvent)) return null;
		
		if (EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1) return null;
					
		return factory.get(ruleSet);
	}
}
