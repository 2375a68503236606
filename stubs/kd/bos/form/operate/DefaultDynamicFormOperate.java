// Stand-in for the host platform: an operation of a form with no behaviour of its own.
package kd.bos.form.operate;

public class DefaultDynamicFormOperate extends AbstractOperate {
}
