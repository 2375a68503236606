/*
 * Runs both plug-ins once and prints what they produce. It opens the options of an order entity
 * from a list view and closes that form again. It then loads a decimal flex property into the
 * property edit form and saves it twice: first with a scale the form refuses, then with one it
 * accepts.
 */
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.formop.UserOption;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** Drives both plug-ins through the stand-in host in stubs/. */
public class Example {
    public static void main(String[] args) throws Exception {
        MainEntityType order = new MainEntityType("demo_order", null);
        // Each type gets one key, named as the type, so every show flag passed to the options form
        // is true, as the {1, 1, 1, 1} case of UserOptionTest expects.
        for (String type : new String[]{"new", "save", "submit", "audit"}) {
            order.getOperations().put(type, type);
        }
        EntityMetadataCache.register(order);
        ListView list = new ListView("demo_order", "bos_useroptiontpl");
        list.invokeOperation(new UserOption(), "useroption", "选项");
        FormShowParameter shown = list.getShownForms().get(0);
        System.out.println("UserOption shows " + shown.getFormId() + " " + shown.getCustomParams());
        // Closing with no return data still runs the listoption callback, which refreshes the list
        // once.
        list.close(shown, null);
        System.out.println("Closed; the list refreshed " + list.getRefreshCount() + " time(s)");

        FormView form = FormView.open("bos_flexpropertyedit");
        form.load(new DynamicObject("demo_prop", "valuetype", "3",
                "manuallydatatype", "{\"type\":\"decimal\",\"precision\":10,\"scale\":2,\"max\":100.5,\"min\":0}"));
        DataModel model = form.getModel();
        for (String key : new String[]{"manuallyvaltype", "precision", "scale", "maxvalue", "minvalue"}) {
            System.out.println("FlexPropertyEdit loaded " + key + " = " + model.getValue(key));
        }
        // Scale 10 is not below the loaded precision 10, so this save is refused with the scale
        // error and writes nothing.
        model.setValue("scale", 10);
        form.invokeOperation(new DefaultDynamicFormOperate(), "save", "保存");
        System.out.println("Save with scale 10: " + form.getErrors());
        // Scale 4 is below precision 10 and the bounds 0 and 100.5 are in order, so this save
        // writes the decimal type again with the new scale.
        model.setValue("scale", 4);
        form.invokeOperation(new DefaultDynamicFormOperate(), "save", "保存");
        System.out.println("Save with scale 4: manuallydatatype = " + model.getValue("manuallydatatype"));
    }
}
