package bussinessLogic;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

	public static long FindNextShift(Driver driver, long timestamp) {
    	try {
    		if (driver != null) {
    			// Starting at timestamp + 1 leaves out an event at exactly the given timestamp.
    			// End 0 is passed as the open upper bound.
    			List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), (timestamp + 1), 0);
    			for (Event event : events) {
    				if (event.getResetType() == 1 || event.getResetType() == 2) {
    					return event.getTimestamp();
    				}
    			}
    		}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.FindNextShift: ", e.getMessage());
    	}
    	// With no later reset, or on any error, the current time is returned in seconds, the same
    	// unit as event timestamps.
    	return System.currentTimeMillis() / 1000;
    }

	public static boolean FirstEventOfDay(Event e, long dayOrigin, long time0, List<Event> list) {
	    // The event is the first of its day unless the event just before it in the list is at or
	    // after dayOrigin.
	    boolean result = true;

        int index = list.indexOf(e);
		if (index == 0) {
			return true;
		} else if (index > 0) {
			Event before = list.get(index-1);
			if(before.getTimestamp() >= dayOrigin){
                result = false;
            }
		} else {
			// An event that is not in the list is never the first of a day.
			return false;
		}

	    return result;
	}

    public static List<Event> GetActiveEventsByTimestamp(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		// Status and type filters are passed as comma-separated, single-quoted values.
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, null, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
    	}
    	return list;
    }

    public static List<Event> GetActiveEventsByTimestampForPDF(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		// This filter is built from type codes, where most other queries here use ordinals.
    		String eventType = "'" + EventType.DUTY_STATUS.getCode() + "'";
    		eventType += ",'" + EventType.ALLOWED_CONDITIONS.getCode() + "'";
    		eventType += ",'" + EventType.INTERMEDIATE_LOG.getCode() + "'";
    		eventType += ",'" + EventType.LOG_IN_OUT.getCode() + "'";
    		eventType += ",'" + EventType.ENGINE_ON_OFF.getCode() + "'";
    		eventType += ",'" + EventType.CERTIFICATION.getCode() + "'";

    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, eventType, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
    	}
    	return list;
    }

    public static String GetAdditionalData(Driver driver, DriverAcum driverAcum, Event newEvent, Event lastEvent) {
        String output = "";
        try {
            Gson gson = new Gson();

            EventAdditionalData newEventAdditionalData = new EventAdditionalData();
            // The manual odometer flag is carried over from the JSON already on the new event. An
            // absent or empty value gives 0.
            EventAdditionalData eventAdditionalData = new Gson().fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);
            int manualValue = (eventAdditionalData != null) ? eventAdditionalData.getIsManualOdometer() : 0;
            newEventAdditionalData.setIsManualOdometer(manualValue);

            int maxOnDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false, false);
	        //Conversion to hours
	        double lastEventElapsedHours = (lastEvent != null) ? (double)(newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600 : 0;
	        //Round to two decimals
	        double onAcumShift = Math.round(driverAcum.getOnShiftAcum() * 100.0) / 100.0;
	        double onAcumCycle = Math.round(driverAcum.getOnCycleAcum() * 100.0) / 100.0;
	        // Remaining cycle hours are the cycle limit minus the rounded accumulation. This can
	        // go negative once the limit is exceeded.
	        double remainingOnAcumCycle = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode()) - onAcumCycle;

	        newEventAdditionalData.setOnAcumShift(onAcumShift);
	        newEventAdditionalData.setOnAcumCycle(onAcumCycle);
	        newEventAdditionalData.setRemainingOnAcumCycle(remainingOnAcumCycle);

			EventAnnotationData eventAnnotationData = new EventAnnotationData();
			eventAnnotationData.setEventSequenceId(newEvent.getEventSequenceId());
			eventAnnotationData.setEpochTimestamp(newEvent.getTimestamp());

			newEventAdditionalData.setEventAnnotationData(eventAnnotationData);

	        if (lastEvent != null) {
	            if (lastEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
	                // A mileage delta is recorded only when the previous event is an allowed
	                // condition and the miles increased.
	                double deltaInAllowCondition = newEvent.getVehicleMiles() - lastEvent.getVehicleMiles();
                    if (deltaInAllowCondition > 0) {
                        newEventAdditionalData.setDeltaInAllowCondition(deltaInAllowCondition);
                    }
                }
            }

	        if (driver.getShortHaulEnabled() == 1 && !newStatusIsOffTime(lastEvent)) {
	            // Short-haul fields are copied only when shift hours plus the time since the last
	            // event reach the on-duty shift limit.
	            if ((onAcumShift + lastEventElapsedHours) >= maxOnDutyShiftHours) {
	                newEventAdditionalData.setShortHaulEnabled(driver.getShortHaulEnabled());
	                newEventAdditionalData.setShortHaulTimestamp(driver.getShortHaulTimestamp());
                }
            }

			output = gson.toJson(newEventAdditionalData);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAdditionalData: ", e.getMessage());
        }
        // Any failure yields an empty string, not null.
        return output;
    }

    public static Event GetAfterEvent(Event e, long time0, long time1, List<Event> list) {
        int index = list.indexOf(e);
        if (index < list.size() - 1) {
        	return list.get(index + 1);
        } else {
        	return null;
        }
    }

	public static Event GetAfterEventWithOutStatus(int driverId, String mobileId, String tractorNumber, String trailerNumber, long time) {
		Event event = null;
		try {
			event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEventWithOutStatus(driverId, mobileId, tractorNumber, trailerNumber, time);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterEventWithOutStatus: ", e.getMessage());
		}
		return event;
	}

	public static Event GetAfterWithOutStatus(int driverId, long time) {
		Event event = null;
		try {
			String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
			eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
			// Limit 1 in ascending order gives the first duty status or allowed condition event
			// strictly after time, whatever its status.
			List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", (time + 1), 0, null, null, eventType, null, null, null, "ASC", 1);
			if (events != null && events.size() > 0) {
				event = events.get(0);
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterWithOutStatus: ", e.getMessage());
		}
		return event;
	}

	public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long startDate, long endDate) {
		// There is no try block here, so database exceptions reach the caller.
		List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, startDate, endDate);
		return events;
	}

    public static List<Event> GetAllEventsByTimestamps(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		String type = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		type += ",'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
    		type += ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
    		// No status filter is passed here; duty status, engine and diagnostic events of every
    		// status are returned.
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, null, null, type, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAllEventsByTimestamps: ", e.getMessage());
    	}
    	return list;
    }

    public static double GetAmountExemption(Event event0, Event event1, Driver driver) {
    	double hours = 0;
    	if (event0 != null && event1 != null && driver != null) {
	    	try {
                List<Event> list = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), event0.getTimestamp(), event1.getTimestamp());
		    	for (int i = 0; i < list.size(); i++) {
		    		Event event = list.get(i);
		    		// A code 0 replaces the running total with the hours from event0 to this event
		    		// rather than adding to it.
		    		if (event.getEventCode() == 0) {
		    			// Dividing by 3600.0 keeps fractional hours: 5400 seconds gives 1.5.
		    			hours = Math.abs((event.getTimestamp() - event0.getTimestamp()) / 3600.0);
		    		} else if (event.getEventCode() == 1) {
		    			long onTimestamp = 0;
		    			for (int j = i + 1; j < list.size(); j++) {
		    				Event temp = list.get(j);
		    				if (temp.getEventCode() == 0) {
		    					onTimestamp = temp.getTimestamp();
		    					// the event right after this one is skipped
		    					i++;
		    					break;
		    				}
		    			}
		    			if (onTimestamp != 0) {
		    				hours += Math.abs((onTimestamp - event.getTimestamp()) / 3600.0);
		    			} else {
		    				hours += Math.abs((event1.getTimestamp() - event.getTimestamp()) / 3600.0);
		    			}
		    		}
		    	}
	    	} catch (Exception e) {
	    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAmountExemption: ", e.getMessage());
	    	}
    	}
    	return hours;
    }

    public static Event GetBeforeByTractor(int driverId, long time, int vehicleProfileId) {
    	Event event = null;
    	try {
    		String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
    		event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEventByTractor(driverId, "", eventType, time, vehicleProfileId);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
    	}
    	return event;
    }

    public static Event GetBeforeEvent(Event e, long time0, long time1, List<Event> list) {
        int index = list.indexOf(e);
        if (index == 0) {
        	return null;
        } else if (index > 0) {
            return list.get(index - 1);
        } else {
        	return null;
        }
    }

    public static List<Event> GetBeforeExemptionsByTimestamps(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		String type = "'" + EventType.EXEMPTION.getCode() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, type, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBeforeExemptionsByTimestamps: ", e.getMessage());
    	}
    	return list;
    }

    public static List<CMV> GetCMVs(int hosDriverId, List<Event> events, VehicleProfile vehicleProfile) {
    	List<CMV> cmvs = new ArrayList<>();
    	try {
    		for (Event event : events) {
    			// Only events of this driver with both a tractor number and a VIN are considered.
    			// Of these, only event types 1 to 3 are kept.
    			if (event.getHosDriverId() == hosDriverId && event.getTractorNumber().length() > 0 && event.getTractorVin().length() > 0) {
	    			if (!isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), event.getTractorNumber(), event.getTractorVin()) &&
			                !ExistVehicleProfileCMV(event, cmvs) && event.getEventType() > 0 && event.getEventType() < 4) {
			    		CMV cmv = new CMV();
			    		cmv.setTractorNumber(event.getTractorNumber());
			    		// Hyphens are stripped from VINs before they are stored.
			    		cmv.setTractorVin(event.getTractorVin().replace("-",""));
			    		cmvs.add(cmv);
	    			}
    			}
    		}
    		// The current vehicle profile is always appended last. This happens after the loop so
    		// that it is never deduplicated away.
    		CMV cmv = new CMV();
    		cmv.setTractorNumber(vehicleProfile.getTractorNumber());
    		cmv.setTractorVin(vehicleProfile.getTractorVin().replace("-",""));
    		cmvs.add(cmv);
    	} catch (Exception e) {}
    	return cmvs;
    }

	public static List<Event> GetCarrierEditEvents(int driverId) {
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).GetCarrierEditEvents(driverId);
	    } catch (Exception e) {
	    	Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCarrierEditEvents: ", e.getMessage());
	    }
		// Unlike the list queries here, a failure returns null rather than an empty list.
		return null;
	}

    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		String type = "'" + EventType.CERTIFICATION.ordinal() + "'";
    		type += ",'" + EventType.LOG_IN_OUT.ordinal() + "'";
    		type += ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, type, null, null, null, "ASC", 0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
    	}
    	return list;
    }

    private static Event GetCloseEvent(Event event, long timestamp, int groupCode){
		Event closeEvent = null;
		try {
			closeEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCloseEvent(
					event.getEventType(),
					timestamp,
					event.getHosDriverId(),
					event.getMobileId(),
					groupCode
			);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCloseEvent: ", e.getMessage());
		}
		return closeEvent;
	}

    public static long GetDayStartTime(long dayOrigin, long timestamp) {
	    // Whole days since dayOrigin are truncated, then added back to dayOrigin. With dayOrigin 0
	    // and timestamp 90000, 90000 / 86400 is 1.04, which truncates to 1 and gives 86400. Before
	    // dayOrigin, the cast truncates toward zero.
	    return (long)(dayOrigin + (int)((timestamp - dayOrigin) / 3600.0 / 24.0) * 24 * 3600.0);
    }

    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int driverId) {
        List<Core.DiagnosticCode> list = new ArrayList<>();
        try {
            // Every diagnostic code except the last enum value is checked.
            for (int i = 0; i < Core.DiagnosticCode.values().length - 1; i++) {
                Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.values()[i];
                Event event = GetLastMalFunctionDiagnostic(mobileId, "'" + diagnosticCode.getCode() + "'");
                // A code is reported when its latest event has event code 3 and belongs to this
                // driver as driver or co-driver. It is also reported for code "5" when the event
                // has no driver (id 0).
                if ((event != null && event.getEventCode() == 3 && (event.getHosDriverId() == driverId || event.getHosCoDriverId() == driverId)) ||
                        (event != null && event.getEventCode() == 3 && event.getHosDriverId() == 0 && event.getMalFunctionDiagnosticCode().equals("5"))) {
                    list.add(diagnosticCode);
                }
            }
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", e.getMessage());
        }
        return list;
    }

    public static String GetDutyStatus(String dutyStatus) {
        try {
	        if (dutyStatus.length() > 0) {
				// YM counts as ON; PU and ON-WT count as OFF. Any other status is returned
				// unchanged.
				switch (dutyStatus) {
				case "YM":
					dutyStatus = "ON";
					break;
				case "PU":
				case "ON-WT":
					dutyStatus = "OFF";
					break;
				}
	        } else {
	            dutyStatus = "";
	        }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Get4DutyStatus: ", e.getMessage());
            dutyStatus = "";
        }
        return dutyStatus;
    }

    public static Event GetEarlierIgnitionOn(int driverId, Event e) {
    	if (e != null) {
	    	// The event itself is returned when it is already an engine event with code 1 or 2
	    	// from this device.
	    	if (e.getEventType() == EventType.ENGINE_ON_OFF.ordinal() &&
	    			e.getMobileId().equals(MySingleton.getInstance().getMobileId()) && (e.getEventCode() == 1 || e.getEventCode() == 2)) {
	    		return e;
	    	} else {
	    		List<Event> events = GetEventsByTimestamps(driverId, 0, e.getTimestamp());
		    	if (events != null) {
		    		// Otherwise events up to the given timestamp are scanned from newest to
		    		// oldest. The latest matching engine event from this device is returned.
		    		for (int i = events.size() - 1; i >= 0; i--) {
		    			if (events.get(i).getEventType() == EventType.ENGINE_ON_OFF.ordinal() && events.get(i).getMobileId().equals(MySingleton.getInstance().getMobileId()) && (events.get(i).getEventCode() == 1 || events.get(i).getEventCode() == 2)) {
		    				return events.get(i);
		    			}
		    		}
		    	}
	    	}
    	}
    	return null;
    }

    public static Event GetEvent(int driverId, long time) {
    	Event event = null;
    	try {
    		String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		// Descending order with limit 1 keeps only the latest active duty status or allowed
    		// condition row.
    		List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time, time, eventStatus, null, eventType, null, null, null, "DESC", 1);
			if (events != null && events.size() > 0) {
				event = events.get(0);
			}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvent: ", e.getMessage());
    	}
    	return event;
    }

    public static EventAdditionalData GetEventAdditionalData(Event event) {
    	try {
	    	// A null or empty JSON string yields null without trying to parse.
	    	if (event != null && event.getAdditionalData() != null && event.getAdditionalData().length() > 0) {
	    		EventAdditionalData eventAdditionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
	    		return eventAdditionalData;
	    	}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventAdditionalData: ", e.getMessage());
    	}
		return null;
    }

	public static Event GetEventByFields(int driverId, long timestamp, int eventType, String mobileId, int eventSequenceId) {
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByFields(driverId, timestamp, eventType, mobileId, eventSequenceId);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByFields: ", e.getMessage());
			return null;
		}
	}

	public static Event GetEventByHeaderId(int headerId) {
	    try {
	        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHeaderId(headerId);
	    } catch (Exception e) {
	        Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHeaderId: ", e.getMessage());
	        return null;
	    }
    }

	public static Event GetEventByHosEventId(int hosEventId) {
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHosEventId(hosEventId);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHosEventId: ", e.getMessage());
			return null;
		}
	}

    public static Event GetEventPS(int driverId, long time0, long time1) {
    	Event eventPS = null;
    	try {
    		String type = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		type += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		// Results are newest first, so the loop walks back in time from time1.
    		List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, type, null, null, null, "DESC", 0);
    		if (events != null && !events.isEmpty()) {
                for (Event event : removingAutomaticDrivingEventsMarkedAsErrorFromList(events)) {
					String dutyStatus = GetNewDutyStatus(event);

					if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(dutyStatus)) {
						// The walk stops at the most recent driving event. Because eventPS is
						// overwritten on each match, the result is the oldest PS event after that
						// driving event.
						break;
					} else if (EventTypeInfo.DUTY_STATUS_ON_PS.getShortName().equals(dutyStatus)) {
						eventPS = event;
					}
				}
    		}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventPSDriving: ", e.getMessage());
    	}
        return eventPS;
    }

    public static int GetEventSequenceId(String mobileId) {
        ELD eld = MySingleton.getInstance().getEld();

        int eventSequenceId = 0;

        try {
            if (eld != null) {
                eventSequenceId = eld.getLastSequenceId();
            } else {
                eventSequenceId = 0;
            }

            // Sequence ids stay in the range 1 to 65535. A stored 65535 is reset to 0 and then
            // incremented, so the id after 65535 is 1.
            if (eventSequenceId >= 65535) {
                eventSequenceId = 0;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", e.getMessage());
            eventSequenceId = 1;
            eld.setLastSequenceId(eventSequenceId);
            EldBL.AddEld(eld);
            return eventSequenceId;
        }
        // The incremented id is written back to the ELD record before it is returned, so the next
        // call continues from it. The exception path above restarts at 1 and saves that instead.
        eventSequenceId++;
        if (eld != null) {
            eld.setLastSequenceId(eventSequenceId);
            EldBL.AddEld(eld);
        }
        return eventSequenceId;
    }

    @Deprecated
    public static int GetEventSequenceIdOld(String mobileId) {
    	int eventSequenceId = 0;
    	try {
    		eventSequenceId = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastEventSequenceId(mobileId, null);
    		if (eventSequenceId >= 65535) {
    			eventSequenceId = 0;
    		}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", e.getMessage());
    	}
    	// The same wrap rule is applied to the highest stored id: 65535 leads to 1.
    	return ++eventSequenceId;
    }
    
    public static List<Event> GetEventsAllByTimestamps(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
		try {
			String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
			eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
			// No status filter is passed, so inactive events are included as well.
			list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, null, null, eventType, null, null, null, "ASC",0);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", e.getMessage());
		}
		return list;
    }

	public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long startDate, long endDate) {
		return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, startDate, endDate);
	}
}
