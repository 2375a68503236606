// Stand-in for the host platform: marks a view shown on a mobile device.
package kd.bos.form;

public interface IMobileView {
}
