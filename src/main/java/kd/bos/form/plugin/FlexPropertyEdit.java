/*
 * Form plugin for editing a flex property definition, keeping several stored fields in step with
 * their editing fields. On load, afterLoadData unpacks the manual data type JSON and the display
 * style string into editable fields. Before save or submit, beforeDoOperation and setDataType
 * validate those fields and write them back. A filter condition is chosen in a modal condition
 * form opened by clicking filterdesc, and closedCallBack stores the result. Changing the value
 * source or value type resets filters and shows or removes the display-name combo items "4", "5"
 * and "6". A successful save, submit or audit clears the flex entity and form metadata caches.
 */
package kd.bos.form.plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 灵活属性编辑页面
 */
public class FlexPropertyEdit extends AbstractBasePlugIn {

    public static final String Key_ValueType = "valuetype";
    public static final String Key_AsstantType = "asstanttype";
    public static final String Key_ValueSource = "valuesource";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String DISPROPS = "disprops";
    private static final String MANUALLYVALTYPE = "manuallyvaltype";
    private static final String PRECISION = "precision";
    private static final String SCALE = "scale";
    private static final String FILTERCONDITION = "filtercondition";
    private static final String FILTERDESC = "filterdesc";
    private static final String FILTERCONDITION_TAG = "filtercondition_tag";
    private static final String ORGFUNC = "orgfunc";
    private static final String DISPLAY = "display";
    private static final String KEY_DISPLAY_PROPERTY = "displayproperty";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String INHERIT_PATH="inheritpath";//继承路径
    /**
     * This value and the next are matched against entries of a form's comma-separated inherit path
     * in the helper checks below.
     */
    private static final String BASE_TREE_TPL = "b0d31cea000001ac";
    private static final String BOS_ORG = "73f9bf0200001dac";


    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    public void afterLoadData(EventObject e) {
        Object disprops = this.getModel().getValue(DISPROPS);
        if (StringUtils.isNotBlank(disprops)) {
            // The stored display style string is parsed, and only its display property is copied
            // into the combo field; beforeDoOperation writes it back.
            FlexProperty.DisplayStyle style = new FlexProperty().new DisplayStyle((String) disprops);
            this.getModel().setValue(KEY_DISPLAY_PROPERTY, style.getDisplayProperty().getValue());
        }
        //处理手工值时，设置长度/精度的逻辑
        Object v = getModel().getValue("manuallydatatype");
        if (v != null && StringUtils.isNotBlank(v)) {
            // The JSON was written by setDataType and holds type plus optional length, precision,
            // scale, max and min. For example, {"type":"decimal","precision":10,"scale":2} sets
            // the manual type to 2, precision to 10 and scale to 2, leaving max and min untouched.
            Map<String, Object> manuallydatatype = (Map<String, Object>) SerializationUtils.fromJsonString((String) v, HashMap.class);
            String type = (String) manuallydatatype.get("type");
            if ("varchar".equals(type)) {
                this.getModel().setValue(MANUALLYVALTYPE, 1);
                Object val = manuallydatatype.get("length");
                if (val != null) {
                    this.getModel().setValue("datamaxlen", val);
                }
            } else if ("decimal".equals(type)) {
                this.getModel().setValue(MANUALLYVALTYPE, 2);
                Object pre = manuallydatatype.get("precision");
                if (pre != null) {
                    this.getModel().setValue(PRECISION, pre);
                }
                Object scale = manuallydatatype.get(SCALE);
                if (scale != null) {
                    this.getModel().setValue(SCALE, scale);
                }
                Object max = manuallydatatype.get("max");
                if (max != null) {
                    this.getModel().setValue("maxvalue", max);
                }
                Object min = manuallydatatype.get("min");
                if (min != null) {
                    this.getModel().setValue("minvalue", min);
                }
            }
        }

        // Resets the changed flag raised by the setValue calls above, so loading alone does not
        // mark the form as edited.
        this.getModel().setDataChanged(false);

        //值类型为辅助资料、值来源为基础资料树或组织时，增加展示名称选项
        String valueType = (String) getModel().getValue(Key_ValueType);
        Object valueSource = getModel().getValue(Key_ValueSource);
        // Both checks can fire for the same record; calling the helper twice just rebuilds the
        // same item list.
        if("2".equals(valueType) ||isBaseTreeTpl(valueSource)){
            addDisplayPropertyCombo();
        }
        // With BOS_ORG, the check matches a source whose form number is "bos_org" or whose inherit
        // path contains that value.
        if("1".equals(valueType) && isSomeKindBasedata(valueSource,BOS_ORG)){
            addDisplayPropertyCombo();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The description field shows the stored condition text, which is the same display text
        // that closedCallBack saves in both fields.
        getModel().setValue(FILTERDESC, getModel().getValue(FILTERCONDITION));
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the click that opens the condition form handled in click.
        this.addClickListeners(FILTERDESC);
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        switch (ctl.getKey()) {
            case FILTERDESC:
                // With no value source selected, the click does nothing, since the condition form
                // needs the source's number as its base form id.
                DynamicObject baseObjectType = (DynamicObject) getModel().getValue(Key_ValueSource);
                if (baseObjectType != null) {
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("bos_flex_propcondition");
                    showParameter.setCustomParam("filterjson", getModel().getValue(FILTERCONDITION_TAG));
                    showParameter.setCustomParam("baseformid", baseObjectType.getString("number"));
                    showParameter.setCloseCallBack(new CloseCallBack(this, FILTERDESC));
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(showParameter);
                }
                break;
            default:
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if (FILTERDESC.equals(evt.getActionId())) {
            // The returned map supplies "display" for both description and condition, and "value"
            // for the tag. A null map or a missing display leaves all three fields unchanged.
            Map<String, String> data = (Map<String, String>) evt.getReturnData();
            if (data != null && data.get(DISPLAY) != null) {
                getModel().setValue(FILTERDESC, data.get(DISPLAY));
                getModel().setValue(FILTERCONDITION, data.get(DISPLAY));
                getModel().setValue(FILTERCONDITION_TAG, data.get("value"));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs arg) {
        String valueType = (String) getModel().getValue(Key_ValueType);
        // Value type "2" always forces the assistant data entity as the source before any
        // operation runs.
        if ("2".equals(valueType)) {
            getModel().setValue(Key_ValueSource, "bos_assistantdata_detail");
        }
        // For value type "1", the chosen source entity must define both a number and a name
        // property. Otherwise the operation is cancelled with a message naming the entity.
        if ("1".equals(valueType) && getModel().getValue(Key_ValueSource)!=null) {
            String entityTypeName = ((DynamicObject) getModel().getValue(Key_ValueSource)).getString("number");
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityTypeName);
            BasedataEntityType basedataEntityType = (BasedataEntityType) mainEntityType;
            if (StringUtils.isBlank(basedataEntityType.getNumberProperty())) {
                getView().showErrorNotification(String.format(ResManager.loadKDString("%s未定义编码字段，不能作为值来源。", "FlexPropertyEdit_7", BOS_FORM_BUSINESS), entityTypeName));
                arg.setCancel(true);
                return;
            }
            if (StringUtils.isBlank(basedataEntityType.getNameProperty())) {
                getView().showErrorNotification(String.format(ResManager.loadKDString("%s未定义名称字段，不能作为值来源。", "FlexPropertyEdit_8", BOS_FORM_BUSINESS), entityTypeName));
                arg.setCancel(true);
                return;
            }
        }

        // Other parts of the parsed display style are kept. Only the display property is replaced,
        // using the combo value or Name when the combo is empty.
        if ("1".equals(valueType) || "2".equals(valueType)) {
            String disStr = (String) getModel().getValue(FlexPropertyEdit.DISPROPS);
            FlexProperty.DisplayStyle style = new FlexProperty().new DisplayStyle(disStr);
            Object dispValObj = this.getModel().getValue(KEY_DISPLAY_PROPERTY);
            if(dispValObj != null){
                style.setDisplayProperty(FlexProperty.DisplayProperty.forValue((String) dispValObj));
            }else{
                style.setDisplayProperty(FlexProperty.DisplayProperty.Name);
            }
            this.getModel().setValue(FlexPropertyEdit.DISPROPS, style.toString());
        }

        AbstractOperate operate = (AbstractOperate) arg.getSource();
        // Data type validation applies only to save and submit; a false result cancels the
        // operation.
        if (StringUtils.equals("save", operate.getOperateKey()) || StringUtils.equals("submit", operate.getOperateKey())) {
            if (!setDataType()) {
                arg.setCancel(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (e.getProperty().getName().equals(FILTERDESC)) {
            String newValue = (String) e.getChangeSet()[0].getNewValue();
            // Clearing the description also clears the condition and its tag, so no filter is left
            // in place without a visible description.
            if (StringUtils.isBlank(newValue)) {
                getModel().setValue(FILTERCONDITION, "");
                getModel().setValue(FILTERCONDITION_TAG, "");
            }
        } else if (e.getProperty().getName().equals(Key_ValueSource)) {
            // A basedata source whose master id property exists, has master id type 2, and
            // references another basedata entity is replaced by that referenced entity. The
            // replacement is set inside the model's beginInit/endInit pair.
            if (e.getChangeSet()[0].getNewValue() != null) {
                String number = ((DynamicObject) e.getChangeSet()[0].getNewValue()).getString("number");
                MainEntityType type = EntityMetadataCache.getDataEntityType(number);
                if (type instanceof BasedataEntityType) {
                    String propName = ((BasedataEntityType) type).getMasteridPropName();
                    if (type.getProperties().containsKey(propName)) {
                        int masterIdType = ((BasedataEntityType) type).getMasteridType();
                        if (masterIdType == 2) {
                            DynamicProperty prop = type.getProperty(propName);
                            if (prop instanceof MasterBasedataProp) {
                                IDataEntityType propType = ((MasterBasedataProp) prop).getComplexType();
                                if (propType instanceof BasedataEntityType) {
                                    BasedataEntityType basedataEntityType = (BasedataEntityType) propType;
                                    getModel().beginInit();
                                    getModel().setValue(Key_ValueSource, basedataEntityType.getName());
                                    getModel().endInit();
                                }
                            }
                        }
                    }
                }
            }
            // Any source change, including a change to null, resets the filter fields and orgfunc,
            // because they were built against the previous source.
            getModel().setValue(FILTERDESC, "");
            getModel().setValue(FILTERCONDITION, "");
            getModel().setValue(FILTERCONDITION_TAG, "");
            getModel().setValue(ORGFUNC,"");
            //值来源为基础资料树-树导航表单或组织时，增加展示名称选项
            Object newValue = e.getChangeSet()[0].getNewValue();
            if(isBaseTreeTpl(newValue) || isSomeKindBasedata(newValue,BOS_ORG)) {
                addDisplayPropertyCombo();
            }else{
                // When the value type is "2", the items stay, because that type always offers
                // them.
                if (!"2".equals(getModel().getValue(Key_ValueType))) {
                    delDisplayPropertyCombo();
                }
            }
        }else if(e.getProperty().getName().equals(Key_ValueType)){
            String newValue = (String) e.getChangeSet()[0].getNewValue();
            // Any type other than "2" removes the items, even when the current source is a tree
            // template or an organization.
            if(StringUtils.isNotBlank(newValue) && "2".equals(newValue)){
                addDisplayPropertyCombo();
            }else{
                delDisplayPropertyCombo();
            }
        }
    }

    //判断这个表单是否为基础资料树-树导航表单
    private boolean isBaseTreeTpl(Object value) {
        // Anything other than a DynamicObject, or one with an empty primary key, yields false. The
        // primary key is looked up as a form number in the cached form metadata.
        if(value instanceof DynamicObject){
            DynamicObject dynamicObject = (DynamicObject)value;
            Object pkValue = dynamicObject.getPkValue();
            if(ObjectUtils.isEmpty(pkValue)){
                return false;
            }
            DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache(BOS_FORMMETA, INHERIT_PATH, new QFilter[]{new QFilter("number", "=", pkValue)});
            if(formMeta==null){
                return false;
            }
            String inheritPath = formMeta.getString(INHERIT_PATH);
            // Returns true if any comma-separated entry equals BASE_TREE_TPL; for example,
            // "x,b0d31cea000001ac" matches on its second entry.
            String[] split = inheritPath.split(",");
            for (String path : split) {
                if(StringUtils.equals(BASE_TREE_TPL,path)){
                    return true;
                }
            }
        }
        return false;
    }

    //判断这个表单是否为组织表单，或继承自指定的表单
    private boolean isSomeKindBasedata(Object value,String objPath) {
        if (value instanceof DynamicObject) {
            DynamicObject dynamicObject = (DynamicObject) value;
            Object pkValue = dynamicObject.getPkValue();
            if (ObjectUtils.isEmpty(pkValue)) {
                return false;
            }
            DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache(BOS_FORMMETA, INHERIT_PATH, new QFilter[]{new QFilter("number", "=", pkValue)});
            if (formMeta == null) {
                return false;
            }
            String inheritPath = formMeta.getString(INHERIT_PATH);
            String name = formMeta.getString("number");
            String[] split = inheritPath.split(",");
            for (String path : split) {
                // The form-number test does not depend on the path entry. Since split always
                // returns at least one element, a form numbered "bos_org" always returns true.
                if (StringUtils.equals("bos_org", name) || StringUtils.equals(objPath, path)) {
                    return true;
                }
            }
        }
        return false;
    }

    //新增展示名称
    private void addDisplayPropertyCombo() {
        // Does nothing when the form has no display property control.
        ComboEdit comboEdit = this.getControl(KEY_DISPLAY_PROPERTY);
        if (comboEdit == null) {
            return;
        }

        ComboProp property = (ComboProp) comboEdit.getProperty();
        List<ValueMapItem> itemList = property.getComboItems();
        List<ComboItem> comboItems = new ArrayList<>(itemList.size());
        for (ValueMapItem comboItem : itemList) {
            // Items "4", "5" and "6" are marked visible, and the full list is rebuilt with each
            // item's current visibility.
            if ("4".equals(comboItem.getValue()) || "5".equals(comboItem.getValue()) || "6".equals(comboItem.getValue())){
                comboItem.setItemVisible(true);
            }
            ComboItem item = new ComboItem(comboItem.getImageKey(), comboItem.getName(), comboItem.getValue(), comboItem.isItemVisible());
            comboItems.add(item);
        }
        comboEdit.setComboItems(comboItems);
    }


    //删除新增展示名称
    private void delDisplayPropertyCombo() {
        ComboEdit comboEdit = this.getControl(KEY_DISPLAY_PROPERTY);
        if (comboEdit == null) {
            return;
        }

        ComboProp property = (ComboProp) comboEdit.getProperty();
        List<ValueMapItem> itemList = property.getComboItems();
        List<ComboItem> comboItems = new ArrayList<>(itemList.size());
        for (ValueMapItem comboItem : itemList) {
            // Items "4", "5" and "6" are left out of the rebuilt list entirely, while other items
            // keep their visibility. addDisplayPropertyCombo can restore them because it rebuilds
            // from the property's full item list.
            if (!"4".equals(comboItem.getValue()) && !"5".equals(comboItem.getValue()) && !"6".equals(comboItem.getValue())) {
                ComboItem item = new ComboItem(comboItem.getImageKey(), comboItem.getName(), comboItem.getValue(), comboItem.isItemVisible());
                comboItems.add(item);
            }
        }
        comboEdit.setComboItems(comboItems);
    }

    //保存前，验证自定义数据格式的有效性
    private boolean setDataType() {
        String valueType = (String) getModel().getValue(Key_ValueType);
        // Only value type "3" builds the manual data type JSON; other types return true and write
        // nothing.
        if ("3".equals(valueType)) {
            Map<String, Object> dataTypeVal = new HashMap<String, Object>();
            Object manuallyvaltype = getModel().getValue(MANUALLYVALTYPE);
            if (manuallyvaltype == null) {
                getView().showErrorNotification(ResManager.loadKDString("请选择手工值类型。", "FlexPropertyEdit_0", BOS_FORM_BUSINESS));
                return false;
            }
            if ("1".equals(manuallyvaltype)) {
                dataTypeVal.put("type", "varchar");
                Object val = getModel().getValue("datamaxlen");
                if (val != null) {
                    dataTypeVal.put("length", val);
                }
            } else if ("2".equals(manuallyvaltype)) {
                dataTypeVal.put("type", "decimal");
                Integer precision = (Integer) getModel().getValue(PRECISION);
                // The checks run in order: precision must be nonzero, then not negative, then
                // scale must not be negative, then scale must be below precision. For example,
                // precision 10 with scale 2 passes, and precision 2 with scale 2 fails.
                if (precision == 0) {
                    getView().showErrorNotification(ResManager.loadKDString("请录入整体精度。", "FlexPropertyEdit_1", BOS_FORM_BUSINESS));
                    return false;
                }
                if (precision < 0) {
                    getView().showErrorNotification(ResManager.loadKDString("精度不能小于0。", "FlexPropertyEdit_2", BOS_FORM_BUSINESS));
                    return false;
                }
                Integer scale = (Integer) getModel().getValue(SCALE);
                if (scale < 0) {
                    getView().showErrorNotification(ResManager.loadKDString("精度不能小于0。", "FlexPropertyEdit_2", BOS_FORM_BUSINESS));
                    return false;
                }

                if (scale >= precision) {
                    getView().showErrorNotification(ResManager.loadKDString("小数精度应小于整体精度。", "FlexPropertyEdit_3", BOS_FORM_BUSINESS));
                    return false;
                }

                dataTypeVal.put(PRECISION, precision);
                dataTypeVal.put(SCALE, scale);

                Object maxvalue = getModel().getValue("maxvalue");
                if (maxvalue != null) {
                    dataTypeVal.put("max", maxvalue);
                }

                Object minvalue = getModel().getValue("minvalue");
                if (minvalue != null) {
                    dataTypeVal.put("min", minvalue);
                    // Min and max are compared only when both are given, and equal values pass.
                    if (maxvalue != null && ((BigDecimal) minvalue).compareTo((BigDecimal) maxvalue) > 0) {
                        getView().showErrorNotification(ResManager.loadKDString("最小值应小于等于最大值。", "FlexPropertyEdit_4", BOS_FORM_BUSINESS));
                        return false;
                    }
                }
            }

            // Stores the JSON that afterLoadData reads back. A non-null manual type other than "1"
            // or "2" stores only an empty object.
            getModel().setValue("manuallydatatype", SerializationUtils.toJsonString(dataTypeVal));
        }

        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The caches are cleared only after a successful save, submit or audit, so later reads
        // rebuild flex metadata from the updated definition.
        if ((args.getOperateKey().equals("save")
                || args.getOperateKey().equals("submit")
                || args.getOperateKey().equals("audit"))
                && args.getOperationResult().isSuccess()) {
            FlexEntityMetaUtils.clearFlexEntityMeta();
            FlexFormMetaUtils.clearFlexFormMeta();
        }
    }
}
