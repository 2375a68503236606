/*
 * Opens a modal options form for the current entity or list and refreshes the list after that form
 * closes. invokeOperation picks the options form id: a list view reads it from the list's form
 * configuration, and any other view reads it from the entity metadata. The template form
 * "bos_useroptiontpl" is refused on mobile views. On other views it gets a caption and four button
 * flags, each derived from which of the new, save, submit and audit operations the entity defines
 * exactly once. closedCallBack refreshes the list when the closing event comes from a list
 * controller, and getOperateName relabels the default operation caption.
 */
package kd.bos.form.operate.formop;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.OperateUtils;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListController;
import kd.bos.parameter.ParameterShowParameter;

/**
 * 用户选项按钮
 */
public class UserOption extends DefaultDynamicFormOperate implements ICloseCallBack{

    @Override
    public LocaleString getOperateName() {
        LocaleString localeString = super.getOperateName();
        // 名称为默认的“选项”时，显示为“选项配置”
        String opt = ResManager.loadKDString("选项", "UserOption_0", "bos-form-business");
        if(opt.equals(localeString.getDefaultItem())){
            // The default item is wrapped into the "%s配置" pattern and stored as the locale value,
            // so only the displayed text changes.
            localeString.setLocaleValue(String.format(ResManager.loadKDString("%s配置", "UserOption_2", "bos-form-business"), localeString.getDefaultItem()));
        }
        return localeString;
    }

    @Override
    public OperationResult invokeOperation() {
        // The metadata is fetched for every view but is only read in the non-list branch below.
        MainEntityType entityType =  EntityMetadataCache.getDataEntityType(getEntityId());
        String option = null;
        boolean isListView = this.getView() instanceof IListView;
        if (isListView){
            ListShowParameter showParameter = (ListShowParameter) getView().getFormShowParameter();
            option = showParameter.getFormConfig().getListUserOption();
        }else{
            option =  entityType.getUserOption();
        }
        // A blank or null option id skips the form entirely and falls through to the error message
        // at the end.
        if (StringUtils.isNotBlank(option)){
            ParameterShowParameter parameter = new ParameterShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            if ("bos_useroptiontpl".equals(option)) {
                if (this.getView() instanceof IMobileView) {
                    this.getView().showTipNotification(ResManager.loadKDString("移动端暂不支持本操作。", "UserOption_1", "bos-form-business"));
                    return null;
                } else {
                    // Each flag below is true only when its operation type maps to exactly one
                    // operation key. No key, or two or more keys, leaves the flag false; for
                    // example, two "save" keys make both save-based flags "false".
                    Map<String, List<String>> entityOperates = OperateUtils.getAllOperate(this.getEntityId());
                    boolean hasNew = false;
                    boolean hasSave = false;
                    boolean hasAudit = false;
                    boolean hasSubmit = false;
                    List<String> newOperateKeys = entityOperates.get("new");
                    if (newOperateKeys != null && newOperateKeys.size() == 1) {
                        hasNew = true;
                    }

                    List<String> saveOperateKeys = entityOperates.get("save");
                    if (saveOperateKeys != null && saveOperateKeys.size() == 1) {
                        hasSave = true;
                    }

                    List<String> submitOperateKeys = entityOperates.get("submit");
                    if (submitOperateKeys != null && submitOperateKeys.size() == 1) {
                        hasSubmit = true;
                    }

                    List<String> auditOperateKeys = entityOperates.get("audit");
                    if (auditOperateKeys != null && auditOperateKeys.size() == 1) {
                        hasAudit = true;
                    }

                    parameter.setFormId(option);
                    parameter.setCaption(ResManager.loadKDString("选项", "UserOption_0", "bos-form-business"));
                    parameter.setCustomParam("bindformid", this.getEntityId());
                    parameter.setCustomParam("optype", "useroption");
                    // Each flag is the AND of two operation flags, passed as the string "true" or
                    // "false".
                    parameter.setCustomParam("showsaveandnew", String.valueOf(hasNew && hasSave));
                    parameter.setCustomParam("showsaveandsubmit", String.valueOf(hasSave && hasSubmit));
                    parameter.setCustomParam("showsubmitandnew", String.valueOf(hasSubmit && hasNew));
                    parameter.setCustomParam("showsubmitandaudit", String.valueOf(hasSubmit && hasAudit));
                    // The callback is named by class name with action id "listoption", and
                    // closedCallBack handles it.
                    parameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "listoption"));
                    this.getView().showForm(parameter);
                }
            } else {
                // Any form id other than the template gets only the bound entity id, with no
                // caption or button flags.
                parameter.setFormId(option);
                parameter.setCustomParam("bindformid", this.getEntityId());
                parameter.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "listoption"));
                this.getView().showForm(parameter);
            }
        }else{
            // The error text names list options or user options, according to the view kind
            // detected earlier.
            this.getView().showErrorNotification(isListView ?
                    ResManager.loadKDString("列表选项未设置。", "Option_0", "bos-form-business")
                : ResManager.loadKDString("用户选项未设置。", "Option_1", "bos-form-business"));
        }
        // Every branch returns null, so no operation result is reported back to the caller.
        return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Events from any other source are ignored, so only list controllers are refreshed.
        if(e.getSource() instanceof ListController){
            ((IListView)((ListController)e.getSource()).getView()).refresh();
        }
    }

    @Override
    public boolean needSelectData() {
        // The operation runs without requiring selected rows.
        return false;
    }
}
