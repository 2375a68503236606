// Stand-in for the host platform: a form view that records what it shows, and does the host's part.
package kd.bos.mvc.form;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;

public class FormView {
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final String entityId;
    private final FormShowParameter formShowParameter;
    // A view with no plug-in of its own gets the base plug-in, which handles no event.
    private AbstractBasePlugIn plugIn = new AbstractBasePlugIn();
    private DataModel model;

    public FormView(String entityId) {
        this(entityId, new FormShowParameter());
    }

    protected FormView(String entityId, FormShowParameter formShowParameter) {
        this.entityId = entityId;
        this.formShowParameter = formShowParameter;
    }

    /** Opens the form that resources/forms/{formId}.json defines, with the plug-in it names. */
    @SuppressWarnings("unchecked")
    public static FormView open(String formId) throws Exception {
        Map<String, Object> form;
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".json")) {
            form = SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
        FormView view = new FormView(formId);
        view.plugIn = (AbstractBasePlugIn) Class.forName((String) form.get("plugin")).getDeclaredConstructor().newInstance();
        view.plugIn.setView(view);
        Map<String, Map<String, Object>> fields = (Map<String, Map<String, Object>>) form.get("fields");
        view.model = new DataModel(fields, view.plugIn);
        fields.forEach((key, field) -> {
            if ("combo".equals(field.get("type"))) {
                List<ValueMapItem> items = new ArrayList<>();
                for (Map<String, Object> item : (List<Map<String, Object>>) field.getOrDefault("items", List.of())) {
                    items.add(new ValueMapItem(null, (String) item.get("name"), (String) item.get("value"), !Boolean.TRUE.equals(item.get("hidden"))));
                }
                view.controls.put(key, new ComboEdit(key, new ComboProp(key, items)));
            } else {
                view.controls.put(key, new Control(key));
            }
        });
        view.plugIn.initialize();
        view.plugIn.registerListener(new EventObject(view));
        return view;
    }

    /** Sets a stored row's values quietly, then fires afterLoadData and afterBindData. */
    public void load(DynamicObject row) {
        model.beginInit();
        row.getValues().forEach(model::setValue);
        model.endInit();
        plugIn.afterLoadData(new EventObject(this));
        plugIn.afterBindData(new EventObject(this));
    }

    /** Fires beforeDoOperation, then, unless cancelled, runs the operation and fires afterDoOperation. */
    public OperationResult invokeOperation(AbstractOperate operate, String operateKey, String operateName) {
        operate.initialize(this, entityId, operateKey, operateName);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugIn.beforeDoOperation(before);
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = operate.invokeOperation();
        plugIn.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result));
        return result;
    }

    /** Closes a shown form: its CloseCallBack goes to its plug-in, or to a new instance of its class. */
    public void close(FormShowParameter shown, Object returnData) throws ReflectiveOperationException {
        CloseCallBack callBack = shown.getCloseCallBack();
        ICloseCallBack target = callBack.getPlugin() != null ? callBack.getPlugin()
                : (ICloseCallBack) Class.forName(callBack.getClassName()).getDeclaredConstructor().newInstance();
        target.closedCallBack(new ClosedCallBackEvent(getController(), callBack.getActionId(), returnData));
    }

    protected Object getController() {
        return this;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public DataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /**
     * In this stub showing a form only adds its parameter to the list that getShownForms returns,
     * and nothing opens, unlike the platform, which displays the form to the user.
     */
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /**
     * Here a notification is only appended to the list that getTips returns, as
     * showErrorNotification does with getErrors, unlike the platform, which shows the message to
     * the user.
     */
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public void showErrorNotification(String message) {
        errors.add(message);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }
}
