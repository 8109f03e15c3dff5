/*
 * Lists the pay backends, each tied to the name of its implementation class. Whether that class
 * can be found is checked once, then cached per constant.
 */
package com.talvavia.dysdk.model;

/**
 * 支付后端: a backend is available when its implementation class is in the build.
 */
public enum PayModelEnum {
    GOOGLE("com.talvavia.dysdk.google.pay.PayHelper"),
    ONESTORE("com.talvavia.dysdk.onestore.pay.PayHelper");

    private final String className;
    private Boolean hasClass;

    PayModelEnum(String className) {
        this.className = className;
    }

    public boolean isHasClass() {
        if (hasClass == null) {
            try {
                // Passing false loads the class without initializing it, so the check runs no
                // static code; the outcome is stored in hasClass.
                Class.forName(className, false, PayModelEnum.class.getClassLoader());
                hasClass = true;
            } catch (ClassNotFoundException e) {
                hasClass = false;
            }
        }
        return hasClass;
    }
}
