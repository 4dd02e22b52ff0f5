/*
 * Read-only menu entry holding an id, a display name and an int image source, fixed at
 * construction because the class has no setters.
 */
package com.sollelia.app.data;

public class MainMenuItem {

    private int id;
    private String name;
    private int imageSource;

    public MainMenuItem(int id, String name, int imageSource) {
        this.name = name;
        this.id = id;
        this.imageSource = imageSource;
    }

    public int getId() {
        return this.id;
    }

    public int getImageSource() {
        return this.imageSource;
    }

    public String getName() {
        return this.name;
    }
}
