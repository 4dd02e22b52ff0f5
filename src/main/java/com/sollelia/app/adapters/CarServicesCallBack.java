package com.sollelia.app.adapters;

/**
 * Callback with two outcomes: onTrue carries type, plate number and price, and onFalse carries
 * package title and prices.
 */
public interface CarServicesCallBack {

    public void onTrue(String type, String ActivePlaqueNumber, String price);
    public void onFalse(String packageTitle, String packagePrice,  String sipPrice);
}
