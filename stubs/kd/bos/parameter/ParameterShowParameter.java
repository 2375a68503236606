// Stand-in for the host platform: what a parameter form is shown with.
package kd.bos.parameter;

import kd.bos.form.FormShowParameter;

public class ParameterShowParameter extends FormShowParameter {
}
