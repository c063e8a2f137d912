/*
 * Thin wrappers that add, look up and delete DVIR template entries keyed by template id, type and
 * subtype, all through the MySQLClass singleton. Each failure is reported instead of thrown.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import modelClasses.dvir.TemplateByTypeAndSubtype;

import utils.MyApplication;
import utils.Utils;

public class TemplateByTypeAndSubtypeBL {

    public static void AddTemplateTypeSubtype(TemplateByTypeAndSubtype templateByTypeAndSubtype)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddTemplateByTypeAndSubtype(templateByTypeAndSubtype);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype: ", E.getMessage());
        }
    }

    /**
     * Removes every entry regardless of template id.
     */
    public static void DeleteAll() {
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllTemplateByTypeSubtype();
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId: ", e.getMessage());
        }
    }

    /**
     * Removes only the entries that belong to one template id.
     */
    public static void DeleteAllTemplateByTypeSubtypeByTemplateId(int template_id){
        try{
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllTemplateByTypeSubtypeByTemplateId(template_id);
        }
        catch (Exception E){
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId: ", E.getMessage());
        }
    }

    /**
     * Returns null when the lookup throws, so callers must handle null.
     */
    public static TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int template_id, int type, int subtype){
        TemplateByTypeAndSubtype templateByTypeAndSubtype = null;
        try{
            templateByTypeAndSubtype = MySQLClass.getInstance(MyApplication.GetAppContext()).GetTemplateByTypeSubtype(template_id, type, subtype);
        }
        catch (Exception E){
            Utils.SendErrorToFirebaseCrashlytics("TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype: ", E.getMessage());
        }
        return templateByTypeAndSubtype;
    }



}
