package bussinessLogic;

import apollo.hos.R;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.MovementProcess;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.Header;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

	private static boolean IsTimingMalfunction(String pMobileId) {
		try {
			Event lastMalfunctionDiagnostic =  EventBL.GetLastMalFunctionDiagnostic(pMobileId, "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
			if (lastMalfunctionDiagnostic != null) {
				// True only when the latest timing record has event code 1. With no record, or on
				// error, the result is false.
				return lastMalfunctionDiagnostic.getEventCode() == 1;
			}
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("EventBL.IsTimingMalfunction: ",  e.getMessage());
		}
		return false;
	}

	public static void RejectCarrierLog(Event pEvent, Event pCarrierEvent) {

		try {

			// Both logs are marked rejected and queued as edits so the server sees the rejection.
			// The carrier event is optional.
			pEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
			EventBL.UpdateEvent(pEvent);
			EventBL.AddEventToTransfer(pEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
			if(pCarrierEvent != null){
				pCarrierEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
				EventBL.UpdateEvent(pCarrierEvent);
				EventBL.AddEventToTransfer(pCarrierEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectCarrierLog: ",  e.getMessage());
		}
	}

	public static void RejectChangeCycle(Driver currentDriver, DriverConfig pDriverConfig, boolean pIsMainDriver) {
        
        try {
        
        	// Rejection restores the rule set the driver had before the change request.
        	currentDriver.setRuleSet(pDriverConfig.getOldRuleSet());
    		DriverBL.UpdateDriver(currentDriver);
    		DriverBL.AddDriverToTransfer(currentDriver);
    		
    		if (pIsMainDriver) {
    			MySingleton.getInstance().setActiveDriver(currentDriver);
    		} else {
    			// A non-main driver goes back into the co-driver slot when ids match, otherwise
    			// into the active slot.
    			if (MySingleton.getInstance().getCoDriver().getHosDriverId() == currentDriver.getHosDriverId()) {
    				MySingleton.getInstance().setCoDriver(currentDriver);
    			} else {
    				MySingleton.getInstance().setActiveDriver(currentDriver);
    			}
    		}	
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectChangeCycle: ",  e.getMessage());
		}
	}

	public static void RemoveDrivingAutomaticsDisableEvents(List<Event> pEventList) {
		// Matches are collected first and removed after the loop. Removing inside the for-each
		// would throw ConcurrentModificationException.
		List<Event> eventsToRemove = new ArrayList<>();
		try {
			for (Event anEvent : pEventList) {
				// Only automatic driving events whose clientData1 is 1 are removed.
				if(isEventDrivingAutomatic(anEvent) && anEvent.getClientData1() == 1){
					eventsToRemove.add(anEvent);
				}
			}
			
			pEventList.removeAll(eventsToRemove);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.RemoveDrivingAutomaticsDisableEvents: ",  e.getMessage());
		}
	}

	public static boolean RemoveEvent(Event currentEvent) {
        
        try {
            
        	
        	// Neighbours are looked up before anything is disabled, so the chain can be relinked
        	// around the removed event.
        	Event eventAfter = EventBL.GetAfter(currentEvent.getHosDriverId(), currentEvent.getTimestamp());
        	Event eventBefore = EventBL.GetBefore(currentEvent.getHosDriverId(), currentEvent.getTimestamp());

            String oldStatus = "OFF";
            if (eventBefore != null) {
                oldStatus = EventBL.GetNewDutyStatus(eventBefore);
            }
			boolean blnEventDeleted = EventBL.canRemoveEvent(eventBefore, currentEvent, eventAfter);
            if (eventAfter != null && blnEventDeleted) {
                String eventAfterStatus = EventBL.GetNewDutyStatus(eventAfter);
               
                //si el evento siguiente tiene el mismo status que el nuevo resultado, se marca como borrado
                if (eventAfterStatus.equals(oldStatus)) {
                    //Marcar como borrado el eventoAfterSiguiente
                    disableEvent(eventAfter);
                	if(Utils.isCanada(currentEvent.getHosRuleSetId())) {
                		removeNextClearEvent(currentEvent);
					}
                    // se cambia el old status al eventAfterSiguiente si existe un evento anterior a currentEvent de lo contrario queda la default OFF
                } else {
                	
                	// clientData0 of the next event mirrors clientData1 of whatever now precedes
                	// it, and is 0 when nothing does.
                	if(eventBefore != null){
						eventAfter.setOldDriverStatus(eventBefore.getNewDriverStatus());
						eventAfter.setClientData0(eventBefore.getClientData1());
					}else{
						eventAfter.setOldDriverStatus("OFF");
						eventAfter.setClientData0(0);
					}
                	
                	EventBL.UpdateEvent(eventAfter);
                    EventBL.AddEventToTransfer(eventAfter, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                
            }
            
            if(blnEventDeleted){
				disableEvent(currentEvent);
				
				if(Utils.isCanada(currentEvent.getHosRuleSetId())) {
					removeNextClearEvent(currentEvent);
				}
				
				// allpermission - disable the intermediate events up to the next event (or now)
				if( Utils.isFlavorAllowToUseAllPermission() && "D".equals(currentEvent.getNewDriverStatus()) ) {
					long endTime;
					if( eventAfter == null ) {
						endTime = System.currentTimeMillis() / 1000;
					} else {
						endTime = eventAfter.getTimestamp();
					}
					EventBL.disableIntermediateEventsAllPermission(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), endTime);
				}
				
				return true;
			}
            
        } catch (IndexOutOfBoundsException ex) {
            //Do nothing
        }

        return false;
    }

	/**
	 * Unlike RemoveEvent, this queues nothing for transfer. Changed events are appended to
	 * eventsList, and the caller is expected to send them.
	 */
	public static boolean RemoveEventFromCarrierLog(Event currentEvent, List<Event> eventsList) {

		try {


			Event eventAfter = EventBL.GetAfter(currentEvent.getHosDriverId(), currentEvent.getTimestamp());
			Event eventBefore = EventBL.GetBefore(currentEvent.getHosDriverId(), currentEvent.getTimestamp());

			String oldStatus = "OFF";
			if (eventBefore != null) {
				oldStatus = EventBL.GetNewDutyStatus(eventBefore);
			}
			boolean blnEventDeleted = EventBL.canRemoveEvent(eventBefore, currentEvent, eventAfter);
			if (eventAfter != null && blnEventDeleted) {
				String eventAfterStatus = EventBL.GetNewDutyStatus(eventAfter);

				//si el evento siguiente tiene el mismo status que el nuevo resultado, se marca como borrado
				if (eventAfterStatus.equals(oldStatus)) {
					//Marcar como borrado el eventoAfterSiguiente
					disableEvent(eventAfter);
					// se cambia el old status al eventAfterSiguiente si existe un evento anterior a currentEvent de lo contrario queda la default OFF
				} else {

					if(eventBefore != null){
						eventAfter.setOldDriverStatus(eventBefore.getNewDriverStatus());
						eventAfter.setClientData0(eventBefore.getClientData1());
					}else{
						eventAfter.setOldDriverStatus("OFF");
						eventAfter.setClientData0(0);
					}

					EventBL.UpdateEvent(eventAfter);
					eventsList.add(eventAfter);
				}


			}

			// Outside the all-permission flavor the event is kept as INACTIVE_CHANGED with an edit
			// time in seconds. In that flavor the row is deleted outright.
			if(blnEventDeleted){
				if (!Utils.isFlavorAllowToUseAllPermission()) {
					currentEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
					currentEvent.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
					EventBL.UpdateEvent(currentEvent);
					eventsList.add(currentEvent);
				}
				else{
					DeleteEvent(currentEvent.getHosHeaderId());
				}

				return true;
			}

		} catch (IndexOutOfBoundsException ex) {
			//Do nothing
		}

		return false;
	}

	/**
	 * newEvent must be an Event at runtime, or the casts below throw ClassCastException. Any
	 * additional data already on the event is replaced by a fresh empty object.
	 */
	public static void SetLocationInfo(Header newEvent, String pMobileId, GPSLocation currentLocation, String pMovementLocationDescription){
		if (currentLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(currentLocation.getGeoLocationDescription())
		) {
			newEvent.setCity(currentLocation.getCity());
			newEvent.setState(currentLocation.getState());
			// Locale.US forces a dot as the decimal separator whatever the device locale.
			// Coordinates are kept to two decimals, so 25.6789 becomes "25.68".
			newEvent.setLatitude(String.format(Locale.US, "%.2f", currentLocation.getLatitude()));
			newEvent.setLongitude(String.format(Locale.US, "%.2f", currentLocation.getLongitude()));
			((Event) newEvent).setDriverLocationDesc(currentLocation.getGeoLocationDescription());
		} else {
			// Without a usable description, latitude and longitude carry a marker instead of
			// numbers. That marker is "M" here and "E" while positioning is in malfunction.
			String lValue = "M";
			if (EventBL.IsPositioningMalfunction(pMobileId)){
				lValue = "E";
			}else if (currentLocation.getGeoLocationDescription().length() != 0
					&& !"Unknown".equals(currentLocation.getGeoLocationDescription())
			){
				lValue = "M";
			}

			newEvent.setLatitude(lValue);
			newEvent.setLongitude(lValue);
			newEvent.setCity("");
			newEvent.setState("");

			((Event) newEvent).setDriverLocationDesc(pMovementLocationDescription);
		}
		EventAdditionalData lAdditionalData = new EventAdditionalData();
		((Event) newEvent).setAdditionalData(new Gson().toJson(lAdditionalData));
	}

	public static void SetLocationInfoAutomatic(Event newEvent, String pMobileId, GPSLocation currentLocation){
		if (currentLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(currentLocation.getGeoLocationDescription())
		) {
			newEvent.setCity(currentLocation.getCity());
			newEvent.setState(currentLocation.getState());
			newEvent.setLatitude(String.format(Locale.US, "%.2f", currentLocation.getLatitude()));
			newEvent.setLongitude(String.format(Locale.US, "%.2f", currentLocation.getLongitude()));
			newEvent.setDriverLocationDesc(currentLocation.getGeoLocationDescription());
		} else {
			// Automatic events use "X" rather than the "M" used by SetLocationInfo. Their location
			// description is blanked instead of taken from the movement description.
			String lValue = "X";
			if (EventBL.IsPositioningMalfunction(pMobileId)){
				lValue = "E";
			}else if (currentLocation.getGeoLocationDescription().length() != 0
					&& !"Unknown".equals(currentLocation.getGeoLocationDescription())
			){
				lValue = "X";
			}

			newEvent.setLatitude(lValue);
			newEvent.setLongitude(lValue);
			newEvent.setCity("");
			newEvent.setState("");

			newEvent.setDriverLocationDesc("");
		}
		EventAdditionalData lAdditionalData = new EventAdditionalData();
		newEvent.setAdditionalData(new Gson().toJson(lAdditionalData));
	}

	/**
	 * A null, empty or unlisted status leaves the event's type and code unchanged.
	 */
	public static void SetTypeCodeToEvent(Event pEventToInsert) {

		try {
			if (pEventToInsert != null && pEventToInsert.getNewDriverStatus() != null && pEventToInsert.getNewDriverStatus().length() > 0) {
				switch (pEventToInsert.getNewDriverStatus()) {
					case "ON":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(4);
						break;
					case "D":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(3);
						break;
					case "SB":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(2);
						break;
					case "OFF":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(1);
						break;
					case "YM":
						pEventToInsert.setEventType(3);
						pEventToInsert.setEventCode(2);
						break;
					case "PU":
						pEventToInsert.setEventType(3);
						pEventToInsert.setEventCode(1);
						break;
					case "MOV":
						pEventToInsert.setEventType(2);
						pEventToInsert.setEventCode(1);
						break;
				}
			}
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("EventBL.SetTypeCodeToEvent: ",  e.getMessage());
		}
	}

	/**
	 * The new event keeps any other fields of its own additional data. Its annotation is pointed
	 * at the edited event's timestamp and sequence id, which ties the edit to the record it
	 * replaces.
	 */
	public static void UpdateAdditionalDataForEdit(Event pEventToEdit, Event pNewEvent) {
		try {
			Gson lGson = new Gson();
			EventAdditionalData lAdditionalData = lGson.fromJson(pNewEvent.getAdditionalData(), EventAdditionalData.class);
			EventAnnotationData lEventAnnotationData;
			if( lAdditionalData != null ) {
				lEventAnnotationData = new EventAnnotationData();
				lEventAnnotationData.setEpochTimestamp(pEventToEdit.getTimestamp());
				lEventAnnotationData.setEventSequenceId(pEventToEdit.getEventSequenceId());
			} else {
				// When the stored JSON parses to null, a fresh object is built so the annotation
				// is still written.
				lAdditionalData = new EventAdditionalData();
				lEventAnnotationData = new EventAnnotationData();
				lEventAnnotationData.setEpochTimestamp(pEventToEdit.getTimestamp());
				lEventAnnotationData.setEventSequenceId(pEventToEdit.getEventSequenceId());
			}
			lAdditionalData.setEventAnnotationData(lEventAnnotationData);
			pNewEvent.setAdditionalData(lGson.toJson(lAdditionalData));
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.UpdateAdditionalDataForEdit: ",  e.getMessage());
		}
	}
	
	public static void UpdateEvent(Event currentEvent) {
        
        try {
            // Errors are reported and swallowed, so callers cannot tell whether the row was
            // written.
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateEvent(currentEvent);
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.UpdateDutyStatus: ",  e.getMessage());
		}
    }

	public static void UpdateEventTractorAndTrailers(Event event, Asset tractor, List<Asset> trailerList, Driver currentDriver) {

		event.setHosAssetId(tractor.getAssetId());
		event.setHOSHomeBaseId(tractor.getHosHomeBaseId());
		event.setTractorNumber(tractor.getNumber());
		event.setTractorVin(tractor.getVin());
		event.setTractorPlate(tractor.getPlate());
		// The first trailer fills the trailer fields. The second and third are joined with "&"
		// into trailer2, so trailers T1, T2 and T3 give "T2&T3"; any fourth trailer is dropped.
		// With no trailers the old trailer fields stay as they were.
		if (trailerList != null && trailerList.size() > 0) {
			event.setTrailerNumber(trailerList.get(0).getNumber());
			event.setTrailerPlate(trailerList.get(0).getPlate());

			String lTrailer2 = "";
			String lTrailer2Plate = "";
			if (trailerList.size() > 1) {
				lTrailer2 = trailerList.get(1).getNumber();
				lTrailer2Plate = trailerList.get(1).getPlate();
			}

			if (trailerList.size() > 2) {
				lTrailer2 = lTrailer2 + "&" + trailerList.get(2).getNumber();
				lTrailer2Plate = lTrailer2Plate + "&" + trailerList.get(2).getPlate();
			}
			event.setTrailer2Number(lTrailer2);
			event.setTrailer2Plate(lTrailer2Plate);
		}

		// Runs last because the check value is calculated from the fields set above.
		event.setDataCheckValue(Utils.CalculateDataCheckValue(event, currentDriver));
	}

	public static boolean ValidateChangeCycle(Driver currentDriver, DriverConfig pDriverConfig, boolean pIsMainDriver,
			Event pLastHosEvent, String pMobileId) {
        
		
		try {
			if( pLastHosEvent != null ) {
				
				// Only a switch between two Canadian rule sets can trigger an automatic cycle
				// reset.
				if( Utils.isCanada(pDriverConfig.getOldRuleSet()) && Utils.isCanada(pDriverConfig.getNewRuleSet()) ) {
					
					long epochTimestampNow	= System.currentTimeMillis() / 1000;
					int cycleResetHoursMax=	EventManagerUtil.getCycleResetHours(pDriverConfig.getOldRuleSet(), null);
					
					//calculate hours off duty in new event, subtracting the epoch timestamp now less epoch timestamp of last event. Then to convert in hours, do divide for 3600. 
					double hoursOffDuty = 0;
					// Off time since the last event counts only if that event went to an off
					// status. For example, a last event 27000 s ago gives 7.5 h; with offAcum 30
					// and a reset threshold of 36, the total of 37.5 triggers the reset.
					if( EventBL.newStatusIsOffTime(pLastHosEvent) ){
						hoursOffDuty = (double) ( epochTimestampNow - pLastHosEvent.getTimestamp() ) / 3600.0 ;
					}
					
					//verify if change cycle should be automatically
					if( ( pLastHosEvent.getOffAcum() >= cycleResetHoursMax) ||
						( ( pLastHosEvent.getOffAcum() + hoursOffDuty ) >= cycleResetHoursMax )
					) {
						// rule set 6 uses cycle 2, the others cycle 1
						int lCycle;
						if( pDriverConfig.getOldRuleSet() == 6 ) {
							lCycle = 2;
						} else {
							lCycle = 1;
						}
						// Rule set 6 resets into cycle 2 and every other rule set into cycle 1.
						// The event is queued for transfer before it is stored locally.
						Event lCycleEvent = EventBL.buildCycleEvent(lCycle, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
								MyApplication.GetAppContext().getString(R.string.text_remark_cycle, String.valueOf(lCycle)),
								System.currentTimeMillis() / 1000, pDriverConfig.getOldRuleSet(), pMobileId);
						// Returns true only when a cycle event was actually built, queued and
						// stored.
						if( lCycleEvent != null ) {
							EventBL.AddEventToTransfer(lCycleEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
							EventBL.AddEvent(lCycleEvent);
							return true;
						}
					}
				}
			}
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateChangeCycle: ",  e.getMessage());
		}
		
		return false;
	}

	public static void ValidateDriving( int pHosDriverId ){
		try {
			Driver lDriver = MySingleton.getInstance().getDriverByHosDriverId(pHosDriverId);
			if( lDriver != null ){
				Event lLastHosEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(lDriver.getHosDriverId());
				// A null last event throws here, and the catch below absorbs it.
				if( "D".equals(lLastHosEvent.getNewDriverStatus()) ){
					MovementProcess lLastMovementSnapshotProcess = MySingleton.getInstance().getMovementProcess();
					
					EventInformation lEventInformationECM = MovementSnapshotBL.shouldGoToOnDutyByECM(lLastMovementSnapshotProcess);
					EventInformation lEventInformationStopGPS = MovementSnapshotBL.shouldGoToOnDutyByGPS(lLastMovementSnapshotProcess);
					
					boolean lIsOnDutyAutomaticEvent = lEventInformationECM != null || lEventInformationStopGPS != null;
					
					if( lIsOnDutyAutomaticEvent ) {
						// The justification is attributed to the other driver in the vehicle: the
						// co-driver when pHosDriverId is the active driver, otherwise the active
						// driver.
						Driver lDriverOnJustification = MySingleton.getInstance().getActiveDriver().getHosDriverId() == pHosDriverId ? MySingleton.getInstance().getCoDriver() : MySingleton.getInstance().getActiveDriver();
						EventBL.buildOnDutyAutomatic(lDriver, lDriverOnJustification, lLastHosEvent, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
					}
				}
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateDriving: ",  e.getMessage());
		}
	}

	/**
	 * True when some exemption event is at or after pEvent, and nothing lies between the two
	 * except pEvent itself.
	 */
	public static boolean ValidateOFFEventIsBeforeExemptionMode(Driver currentDriver, Event pEvent, List<Event> eventList) {


		try {
			for (int i = 0; i < eventList.size(); i++) {

				if (pEvent.getTimestamp() <= eventList.get(i).getTimestamp()
						&& eventList.get(i).getEventCode() == EventCode.EXEMPTION.getCode()) {
					List<Event> events = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), pEvent.getTimestamp(), eventList.get(i).getTimestamp());
					if (events.size() == 0) {
						return true;
					}
					if (events.size() == 1 && pEvent.getHosHeaderId() == events.get(0).getHosHeaderId()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateOFFEventIsBeforeExemptionMode: ",  e.getMessage());
		}

		return false;
	}

	public static boolean ValidateViolation(Violation violation, List<Event> events) {

		try {
			if (events.size() == 0) {
				return true;
			}
			// A single event passes when its rule set matches or it is not later than the
			// violation.
			if (events.size() == 1) {
				if (events.get(0).getHosRuleSetId() == violation.getHosRuleSetId()
						|| events.get(0).getTimestamp() <= violation.getViolationTimestamp()) {
					return true;
				}
			} else {
				// With several events, the violation must fall between two consecutive events,
				// ends included, and the earlier of the pair must carry the violation's rule set.
				for (int i = 0; i < events.size() - 1; i++) {

					if (events.get(i).getTimestamp() <= violation.getViolationTimestamp()
							&& violation.getViolationTimestamp() <= events.get(i + 1).getTimestamp()) {
						if (events.get(i).getHosRuleSetId() == violation.getHosRuleSetId()) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateViolation: ",  e.getMessage());
		}

		return false;
	}

	public static Boolean VerifyDriversInCurrentCMV(int pHosDriverId, int pAssetId,String pMobileId, String tag) {
       
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).getExistDriversInCurrentCMV(pHosDriverId, pAssetId, pMobileId, tag);
			
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.VerifyDriversInCurrentCMV: ",  e.getMessage());
			return false;
		}

		
    }

	private static void addExemptionEventFromCode(int pDriverID, String remark, long eventTimestamp, GPSLocation geoCity) {
		Event event = buildExemptionEvent(pDriverID, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark, eventTimestamp, Utils.getGeoLocation());
		if (event != null) {
			EventBL.SetLocationInfo(event, MySingleton.getInstance().getMobileId(), geoCity, "");
			AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
			AddEvent(event);
		}
	}
    
    public static int adjustAddEventsForServerAllPermission( HOSTransfer pCurrentHOSTransfer, TransferEvent pCurrentTransferEvent, Driver pSelectedDriver ) {
    	int result = 0;
    	try {
    		
    		
    		Event lNewEvent = pCurrentTransferEvent.getDriverEvent();
    		if( lNewEvent != null ) {
    			Event lLastHosEvent = EventBL.GetBefore(pSelectedDriver.getHosDriverId(), lNewEvent.getTimestamp());
    			
    			lNewEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
    			// The sequence id is set before the check value is calculated, so the check covers
    			// the final sequence id.
    			lNewEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
    			lNewEvent.setDataCheckValue(Utils.CalculateDataCheckValue(lNewEvent, pSelectedDriver));
    			
    			List<Event> lEventList = new ArrayList<>();
				// A server event is stored only when an earlier event exists and it is not older
				// than that event. It is still echoed back in the transfer either way.
				if (lLastHosEvent != null && lNewEvent.getTimestamp() >= lLastHosEvent.getTimestamp()) {
					EventBL.AddEvent(lNewEvent);
					result = 1;
				}
    				
    			lEventList.add(lNewEvent);
    			
    			// The incoming transfer is marked completed and sent back carrying the events it
    			// processed.
    			pCurrentHOSTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
    			TransferEventType4 lTransferEventType4 = new TransferEventType4();
    			lTransferEventType4.setEventList(lEventList);
    			pCurrentHOSTransfer.setData(new Gson().toJson(lTransferEventType4));
    			HOSTransferBL.AddHOSTransferToTransfer(pCurrentHOSTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
    		}
    	} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddEventsForServerAllPermission: ",  e.getMessage());
		}
    	
    	// 1 means the event was inserted locally; 0 means it was skipped or an error occurred.
    	return result;
    }

	public static int adjustAddListEventsForServerAllPermission( HOSTransfer pCurrentHOSTransfer, TransferEventType4 pCurrentTransferEventType4, Driver pSelectedDriver ) {
		int result = 0;
		try {

			List<Event> lEventList = new ArrayList<>();
			for (Event lNewEvent : pCurrentTransferEventType4.getEventList()) {

				Event lLastHosEvent = EventBL.GetBefore(pSelectedDriver.getHosDriverId(), lNewEvent.getTimestamp());

				lNewEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
				lNewEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
				lNewEvent.setDataCheckValue(Utils.CalculateDataCheckValue(lNewEvent, pSelectedDriver));

				// result stays 1 if any event in the list was inserted, even when later ones are
				// skipped.
				if (lLastHosEvent != null && lNewEvent.getTimestamp() >= lLastHosEvent.getTimestamp()) {
					EventBL.AddEvent(lNewEvent);
					result = 1;
				}

				lEventList.add(lNewEvent);
			}

			pCurrentHOSTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
			TransferEventType4 lTransferEventType4 = new TransferEventType4();
			lTransferEventType4.setEventList(lEventList);
			pCurrentHOSTransfer.setData(new Gson().toJson(lTransferEventType4));
			HOSTransferBL.AddHOSTransferToTransfer(pCurrentHOSTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddListEventsForServerAllPermission: ",  e.getMessage());
		}

		return result;
	}


}
