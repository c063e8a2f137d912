/*
 * Builds the checklist an inspector fills in for one asset. The fillFor methods pick a form and
 * hand its static row tables to fill, while custom templates go through fillCustomTemplate; both
 * rebuild the shared elements list from scratch. categoryId, set by the vehicle or trailer
 * subclass, decides which rows apply, and nextPointId gives each point a running id. Once the list
 * is built, the update methods push screen changes or stored defects onto the matching point,
 * stopping at the first element that accepts them.
 */
package modelClasses.dvir;

import bussinessLogic.CustomDVIRItemBL;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The inspection elements of one asset in a DVIR.
 * The standard forms have no string resources for their items, so elements and points carry their
 * text with resource id -1. Defect ids follow the form: the form code times 10000, plus 100 for each
 * item of the form, plus the point's position in the item; the same item has the same ids on a
 * tractor and on a trailer, and a report read back maps onto the same points.
 */
public class InspectionData implements Serializable {
    /**
     * The asset type the defects are sent under: 0 main vehicle, 1 trailer.
     */
    protected int categoryId;
    private int assetId;
    private String assetNumber = "";
    /**
     * Rebuilt by every fill. The getter returns this same list, so holders of it see later refills
     * and can change it.
     */
    private List<InspectionElement> elements = new ArrayList<>();
    /**
     * Shared by both fill methods and never reset, so refilling the same object continues the
     * count: a second fill after 40 points starts at 41.
     */
    private int nextPointId = 1;

    // Each row: who it applies to (V vehicle, T trailer), the item, its minor defects and its major
    // defects, the defects separated by ";".
    private static final String[][] USA = {
            {"V", "Service brakes", "Service brakes;Trailer brake connections", ""},
            {"VT", "Parking brake", "Parking brake", ""},
            {"V", "Steering mechanism", "Steering mechanism", ""},
            {"VT", "Lighting devices and reflectors", "Head lamps;Tail lamps;Brake lamps;Turn signals;Reflectors", ""},
            {"VT", "Tires", "Tires", ""},
            {"V", "Horn", "Horn", ""},
            {"V", "Windshield wipers", "Windshield wipers", ""},
            {"V", "Rear vision mirrors", "Rear vision mirrors", ""},
            {"VT", "Coupling devices", "Fifth wheel;King pin;Upper coupler;Safety chains", ""},
            {"VT", "Wheels and rims", "Wheels and rims", ""},
            {"V", "Emergency equipment", "Fire extinguisher;Warning devices;Spare fuses", ""},
            {"T", "Brakes", "Brakes;Brake connections", ""},
            {"T", "Doors", "Doors", ""},
            {"T", "Landing gear", "Landing gear", ""},
            {"T", "Suspension system", "Suspension system", ""},
            {"T", "Roof and frame", "Roof;Frame", ""}
    };

    /**
     * Also the base of the Schedule 2 and 3 and Quebec list 2 and 3 forms. They append BUS after
     * its 23 rows, so the bus items take rows 24 to 26.
     */
    private static final String[][] SCHEDULE_1 = {
            {"VT", "Air brake system", "Audible air leak;Slow air pressure build-up rate",
                    "Pushrod stroke of any brake exceeds the adjustment limit;Air loss rate exceeds the prescribed limit;Inoperative towing vehicle (tractor) protection system;Low air warning system fails or system is activated;Inoperative service, parking or emergency brake"},
            {"V", "Cab", "Occupant compartment door fails to open", "Any cab or sleeper door fails to close securely"},
            {"VT", "Cargo securement", "Insecure or improper load covering", "Insecure cargo;Absence, failure, malfunction or deterioration of required cargo securement device or load covering"},
            {"VT", "Coupling devices", "Coupler or mounting has loose or missing fastener",
                    "Coupler is insecure or movement exceeds the prescribed limit;Coupling or locking mechanism is damaged or fails to lock;Defective, incorrect or missing safety chain or cable"},
            {"VT", "Dangerous goods", "", "Dangerous goods requirements not met"},
            {"V", "Driver controls", "Accelerator pedal, clutch, gauges, audible and visual indicators or instruments fail to function properly", ""},
            {"V", "Driver seat", "Seat is damaged or fails to remain in set position", "Seatbelt or tether belt is insecure, missing or malfunctions"},
            {"VT", "Electric brake system", "Loose or insecure wiring or electrical connection", "Inoperative breakaway device;Inoperative brake"},
            {"V", "Emergency equipment and safety devices", "Emergency equipment is missing, damaged or defective", ""},
            {"V", "Exhaust system", "Exhaust leak", "Leak that causes exhaust gas to enter the occupant compartment"},
            {"VT", "Frame and cargo body", "Damaged frame or cargo body", "Visibly shifted, cracked, collapsing or sagging frame member"},
            {"V", "Fuel system", "Missing fuel tank cap", "Insecure fuel tank;Dripping fuel leak"},
            {"VT", "General", "", "Serious damage or deterioration that is noticeable and may affect the vehicle's safe operation"},
            {"V", "Glass and mirrors", "Required mirror or window glass fails to provide the required view to the driver;Required mirror or glass has broken or damaged attachments onto the vehicle body", ""},
            {"V", "Heater / defroster", "Control or system failure", "Defroster fails to provide an unobstructed view through the windshield"},
            {"V", "Horn", "Vehicle has no operative horn", ""},
            {"VT", "Hydraulic brake system", "Brake fluid level is below the indicated minimum level",
                    "Parking brake is inoperative;Brake boost or power assist is not operative;Brake fluid leak;Brake pedal fade or insufficient brake pedal reserve;Activated warning device (other than ABS);Brake fluid reservoir is less than a quarter full"},
            {"VT", "Lamps and reflectors", "Required lamp does not function as intended;Required reflector is missing or partially missing",
                    "Failure of both low-beam headlamps;Failure of both rearmost tail lamps;Failure of a rearmost turn-indicator lamp;Failure of both rearmost brake lamps"},
            {"V", "Steering", "Steering wheel lash (free-play) is greater than normal", "Steering wheel is insecure or does not respond normally;Steering wheel lash (free-play) exceeds the prescribed limit"},
            {"VT", "Suspension system", "Air leak in the air suspension system;A broken spring leaf in a multi-leaf spring;Any U-bolt or other spring to axle clamp bolt is loose",
                    "Damaged or deflated air bag, or insecurely mounted air bag;Cracked or broken main spring leaf, or more than one broken spring leaf;Part of a spring leaf or the suspension is missing, shifted out of place or in contact with another vehicle component"},
            {"VT", "Tires", "Damaged tread or sidewall of tire;Tire leaking, if the leak cannot be heard",
                    "Flat tire;Tire leak, if the leak can be felt or heard;Tire tread depth is less than the wear limit;Tire is in contact with another tire or any vehicle component other than the mud-flap;Tire has exposed cords in the tread or outer sidewall area"},
            {"VT", "Wheels, hubs and fasteners", "Hub oil below the minimum level (when fitted with a sight glass);Leaking wheel seal",
                    "Wheel has a loose, missing or ineffective fastener;Damaged, cracked or broken wheel, rim or attaching part;Evidence of imminent wheel, hub or bearing failure"},
            {"V", "Windshield wiper / washer", "Control or system malfunction;Wiper blade damaged, missing or fails to adequately clear the driver's field of vision",
                    "Wiper or washer fails to adequately clear the driver's field of vision in the area swept by the driver's side wiper"}
    };

    /**
     * One item whose 17 checks are all minor; appended after SCHEDULE_1 it takes row 24, so its
     * header id is the form code times 10000 plus 2400.
     */
    private static final String[][] CTPAT = {
            {"VT", "C-TPAT security inspection", "Bumper;Engine;Tires and wheels;Floor;Fuel tanks;Cab and storage compartments;Air tanks;Drive shafts;Fifth wheel;Outside and undercarriage;Doors, inside and outside;Sides;Front wall;Ceiling and roof;Refrigeration unit;Exhaust;Seal", ""}
    };

    /**
     * All rows are vehicle-only, so a trailer on a bus form gets only SCHEDULE_1's trailer rows.
     */
    private static final String[][] BUS = {
            {"V", "Accessibility devices", "Accessibility device is damaged", "Accessibility device fails to operate or is insecure"},
            {"V", "Emergency exits", "Emergency exit alarm fails to operate", "Emergency exit fails to open or close securely"},
            {"V", "Passenger compartment", "Stanchion, handrail or step is damaged or insecure;Passenger seat is insecure", "Floor or step is insecure, or has a hole that lets exhaust enter"}
    };

    /**
     * Appended after USA's 16 rows, these take rows 17 to 22, and being vehicle-only they add
     * nothing for a trailer.
     */
    private static final String[][] CRANE = {
            {"V", "Boom", "Boom is damaged", "Boom is cracked, bent or insecure"},
            {"V", "Hoist and wire rope", "Wire rope is worn", "Broken wire strands or damaged rope;Hoist brake fails to hold"},
            {"V", "Hook and latch", "Latch is missing or damaged", "Hook is cracked or deformed"},
            {"V", "Outriggers", "Outrigger pad is missing or damaged", "Outrigger fails to extend, set or hold"},
            {"V", "Hydraulic system", "Hydraulic leak", "Hydraulic hose or fitting is ruptured"},
            {"V", "Controls, load chart and safety devices", "Load chart is missing or unreadable", "Control or load indicator fails to function"}
    };

    public List<InspectionElement> getElements() {
        return elements;
    }

    public int getAssetId() {
        return assetId;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public void setAssetNumber(String assetNumber) {
        this.assetNumber = assetNumber;
    }

    /**
     * A tractor gets rows 1 to 11; a trailer gets rows 2, 4, 5, 9, 10 and 12 to 16, each keeping
     * its row number.
     */
    public void fillForUSA() {
        fill(DVIRFormTemplate.UNITED_STATES, USA);
    }

    public void fillForCanadaSchedule1() {
        // The CTPAT checks come after the Schedule 1 items and share this form's code.
        fill(DVIRFormTemplate.CANADA_SCHEDULE_1, SCHEDULE_1, CTPAT);
    }

    public void fillForCanadaSchedule1WithOutCTPAT() {
        fill(DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT, SCHEDULE_1);
    }

    public void fillForCanadaSchedule2() {
        // Builds the same rows as fillForCanadaSchedule3; only the form code differs, and with it
        // every header and defect id.
        fill(DVIRFormTemplate.CANADA_SCHEDULE_2, SCHEDULE_1, BUS);
    }

    public void fillForCanadaSchedule3() {
        fill(DVIRFormTemplate.CANADA_SCHEDULE_3, SCHEDULE_1, BUS);
    }

    public void fillForCanadaQuebecList1() {
        // Same rows as fillForCanadaSchedule1WithOutCTPAT, but under its own form code, so the ids
        // differ.
        fill(DVIRFormTemplate.CANADA_QUEBEC_LIST_1, SCHEDULE_1);
    }

    public void fillForCanadaQuebecList2() {
        // Same rows as fillForCanadaQuebecList3; only the form code differs.
        fill(DVIRFormTemplate.CANADA_QUEBEC_LIST_2, SCHEDULE_1, BUS);
    }

    public void fillForCanadaQuebecList3() {
        fill(DVIRFormTemplate.CANADA_QUEBEC_LIST_3, SCHEDULE_1, BUS);
    }

    public void fillForCrane() {
        // The crane items follow the full US list on the same form code.
        fill(DVIRFormTemplate.CRANE, USA, CRANE);
    }

    /**
     * Builds the elements of a standard form from its rows, keeping those that apply to this asset.
     */
    private void fill(DVIRFormTemplate form, String[][]... tables) {
        // Clearing first makes a refill replace the checklist instead of adding to it.
        elements.clear();
        int reportId = form.getCode();
        // Any categoryId other than 0 is treated as a trailer; a row marked "VT" contains both
        // letters and so applies to either.
        String applies = categoryId == 0 ? "V" : "T";
        // Runs across all tables passed in, so a second table continues the numbering instead of
        // restarting at 1.
        int row = 0;
        for (String[][] table : tables) {
            for (String[] item : table) {
                // Counted before the filter, so skipped rows still use up their number; that keeps
                // an item's ids the same on tractor and trailer even when rows before it apply to
                // only one of them.
                row++;
                if (!item[0].contains(applies)) {
                    continue;
                }
                // If the form code were 3, row 4 would get header 30400 and its points 30401,
                // 30402 and so on. Ids stay distinct only while an item has fewer than 100 defects
                // and the tables together have fewer than 100 rows.
                int headerId = reportId * 10000 + row * 100;
                InspectionElement element = new InspectionElement(-1, headerId, reportId, categoryId, item[1]);
                // Runs over minor and then major defects, so major ids follow the minor ones:
                // Schedule 1's air brake row gives minor positions 1 and 2 and major positions 3
                // to 7.
                int position = 0;
                for (int level = 2; level <= 3; level++) {
                    // The skip matters because splitting an empty string returns one empty string,
                    // which would add a point with no text.
                    if (item[level].length() == 0) {
                        continue;
                    }
                    for (String defect : item[level].split(";")) {
                        position++;
                        // Takes the next running id and the defect id header plus position; the
                        // item name goes along with the defect text.
                        InspectionPoint point = new InspectionPoint(nextPointId++, -1, headerId + position, headerId, -1, reportId, categoryId, defect, item[1]);
                        (level == 2 ? element.getMinorDefects() : element.getMajorDefects()).add(point);
                    }
                }
                elements.add(element);
            }
        }
    }

    /**
     * Builds the elements of a custom template: each top-level item is an element and its sub-items
     * are its points, major or minor as the item says. Items not loaded on the template are read
     * from the database.
     */
    protected void fillCustomTemplate(CustomDVIRTemplate template) {
        elements.clear();
        List<CustomDVIRItem> items = template.getCustomItems();
        // Items not loaded with the template are fetched by template id. The same fallback is
        // applied below to each item's sub-items by parent id.
        if (items == null || items.isEmpty()) {
            items = CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(template.getTemplateId());
        }
        // All custom points share the custom form's code. Their ids come from the database item
        // ids, not from the arithmetic used in fill.
        int reportId = DVIRFormTemplate.CUSTOM_TEMPLATE.getCode();
        for (CustomDVIRItem parent : items) {
            // The item's own id serves as the element's header id and as the parent id of its
            // points.
            InspectionElement element = new InspectionElement(-1, parent.getItemId(), reportId, categoryId, parent.getText());
            List<CustomDVIRItem> subItems = parent.getCustomSubItems();
            if (subItems == null || subItems.isEmpty()) {
                subItems = CustomDVIRItemBL.GetAllItemsByParent(parent.getItemId());
            }
            for (CustomDVIRItem subItem : subItems) {
                // Any isMajor value other than 1 files the point as minor.
                InspectionPoint point = new InspectionPoint(nextPointId++, -1, subItem.getItemId(), parent.getItemId(), -1, reportId, categoryId, subItem.getText(), parent.getText());
                (subItem.getIsMajor() == 1 ? element.getMajorDefects() : element.getMinorDefects()).add(point);
            }
            elements.add(element);
        }
    }

    /**
     * Copies the selection and remark of a point changed on screen onto the point with its id.
     */
    public void updateInspectionPoint(InspectionPoint point) {
        // Each element is offered the change in turn. The first that reports a match also gets the
        // remark and ends the search, so an id found in no element changes nothing.
        for (InspectionElement element : elements) {
            if (element.updatePoint(point.getId(), point.isSelected())) {
                // The remark is copied only after the selection update has found the point, and
                // only in that element.
                element.updatePointRemark(point.getId(), point.getRemark());
                return;
            }
        }
    }

    /**
     * Marks the point of a stored defect; returns at the first point that matches.
     */
    public void updateInspectionPointByHosDefectId(DefectItem defect, boolean selected, boolean isReportReview, int inspectorType) {
        // An element that declines returns false and the next one is tried; if none accepts,
        // nothing is marked.
        for (InspectionElement element : elements) {
            if (element.updatePointByHosDefectId(defect, selected, isReportReview, inspectorType)) {
                return;
            }
        }
    }
}
