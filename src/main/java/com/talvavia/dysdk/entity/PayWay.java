package com.talvavia.dysdk.entity;

/**
 * 支付方式 (the choices shown in the pay-way grid)
 */
public enum PayWay {
    PAYPAL(1),
    MYCARD(2),
    MOL(3),
    GOOGLE(4),
    ONESTORE(5);

    private final int id;

    PayWay(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
