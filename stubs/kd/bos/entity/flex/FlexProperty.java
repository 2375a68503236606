// Stand-in for the host platform: a flex property, with its display style.
package kd.bos.entity.flex;

public class FlexProperty {
    public enum DisplayProperty {
        Number("1"), Name("2"), NumberAndName("3"), FullName("4"), LongNumber("5"), LongNumberAndFullName("6");

        private final String value;

        DisplayProperty(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static DisplayProperty forValue(String value) {
            for (DisplayProperty property : values()) {
                if (property.value.equals(value)) {
                    return property;
                }
            }
            return null;
        }
    }

    /** The display style string is the value of its display property, for example "2". */
    public class DisplayStyle {
        private DisplayProperty displayProperty;

        public DisplayStyle(String text) {
            displayProperty = DisplayProperty.forValue(text);
        }

        public DisplayProperty getDisplayProperty() {
            return displayProperty;
        }

        public void setDisplayProperty(DisplayProperty displayProperty) {
            this.displayProperty = displayProperty;
        }

        @Override
        public String toString() {
            return displayProperty.getValue();
        }
    }
}
