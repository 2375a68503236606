// Stand-in for the host platform: an operation, with what the host sets on it before it runs.
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;

public abstract class AbstractOperate {
    private FormView view;
    private String entityId;
    private String operateKey;
    private String operateName;

    public void initialize(FormView view, String entityId, String operateKey, String operateName) {
        this.view = view;
        this.entityId = entityId;
        this.operateKey = operateKey;
        this.operateName = operateName;
    }

    public FormView getView() {
        return view;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return new LocaleString(operateName);
    }

    public boolean needSelectData() {
        return true;
    }

    /** The stand-in stores nothing: a plain operation succeeds. */
    public OperationResult invokeOperation() {
        return new OperationResult(true);
    }
}
