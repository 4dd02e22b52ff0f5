/*
 * Maps a JSON item with the keys isNew, Id, Title, Symbol, GuildId and ProvinceId through Gson's
 * @SerializedName and @Expose annotations. Setters accept both text and numbers for Id and
 * ProvinceId, but the stored types differ: Id is kept as an int and ProvinceId as a String.
 */
package com.sollelia.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataModel {

    @SerializedName("isNew")
    @Expose
    private boolean isNew;
    @SerializedName("Id")
    @Expose
    private int ID;
    @SerializedName("Title")
    @Expose
    private String Title;
    @SerializedName("Symbol")
    @Expose
    private String Symbol;
    @SerializedName("GuildId")
    @Expose
    private String GuildId;

    public String getGuildId() {
        return GuildId;
    }

    public void setGuildId(String guildId) {
        GuildId = guildId;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Gson reads and writes the isNew field directly, so these accessors serve application code
     * only.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getSymbol() {
        return Symbol;
    }

    public void setSymbol(String symbol) {
        Symbol = symbol;
    }


    @SerializedName("ProvinceId")
    @Expose
    private String ProvinceId;

    public String getProvinceId() {
        return ProvinceId;
    }

    /**
     * This int overload stores the value in ProvinceId as a String.
     */
    public void setProvinceId(int provinceId) {
        this.ProvinceId = String.valueOf(provinceId);
    }
    public void setProvinceId(String provinceId) {
        this.ProvinceId = provinceId;
    }
    /**
     * Writes ID from its decimal text, as the int overload setID(int) does.
     */
    public void setID(String id) {
        // Throws NumberFormatException for null, empty or non-numeric text such as "12a"; "42"
        // stores 42.
        this.ID = Integer.parseInt(id);
    }

}
