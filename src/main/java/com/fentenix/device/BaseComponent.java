package com.fentenix.device;

public class BaseComponent implements Lifecycle {

    /**
     * The shared instance of the component.
     */
    private static final BaseComponent instance = new BaseComponent();
    private String label = null;

    /**
     * Constructor - registers this component with the SDK.
     */
    public BaseComponent() {
        Platform.Sdk.register(this);
    }
}
