/*
 * Holds one product as read from the backend, plus fields the screens fill in later. Each
 * Inventory in rateCards is one sellable variant, and a search stores its matching subset in
 * filteredRateCards. Tax data comes through TaxInfo's GstType together with the total, state and
 * central percentages.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.List;

import app.stock.Inventory;
import app.tax.TaxInfo;

/**
 * A shop's product as the backend sends it, with its rate cards (one Inventory per pack size or
 * variant, each with its stock updates and prices). Item.GstType is TaxInfo.GstType.
 * initials, color and filteredRateCards are filled in by the item screens, not by the backend;
 * a missing color is chosen there.
 */
public class Item implements TaxInfo {

    private String itemId;
    private String name;
    private int categoryId;
    private String imageId;
    private List<String> images;
    private String color;
    private String initials;
    private int usageCount;
    private boolean singleView;
    private String hsnCode;
    /**
     * The total tax rate, with its state and central parts in the next two fields, all as
     * percentages.
     */
    private double taxPercentage;
    private double stateTaxPercentage;
    private double centralTaxPercentage;
    private GstType gstType;
    private ArrayList<Inventory> rateCards;
    /**
     * Marked transient, so Java serialization and Gson's default settings leave it out. It stays
     * null until setFilteredRateCards is called.
     */
    private transient ArrayList<Inventory> filteredRateCards;

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getImageId() {
        return imageId;
    }

    public List<String> getImages() {
        return images;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    /**
     * How often the buyer has ordered this item, used to sort by most used.
     */
    public int getUsageCount() {
        return usageCount;
    }

    /**
     * True when the item is shown as one grid cell instead of a header with one cell per rate card.
     */
    public boolean isSingleView() {
        return singleView;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public double getStateTaxPercentage() {
        return stateTaxPercentage;
    }

    public double getCentralTaxPercentage() {
        return centralTaxPercentage;
    }

    @Override
    public GstType getGstType() {
        return gstType;
    }

    /**
     * Never null: an item sent without rate cards has an empty list.
     */
    public ArrayList<Inventory> getRateCards() {
        // The list is created on the first call and stored, so items added to the returned list
        // stay with this Item.
        if (rateCards == null) {
            rateCards = new ArrayList<>();
        }
        return rateCards;
    }

    /**
     * The rate cards that matched the last search; set by the search before it is read.
     */
    public ArrayList<Inventory> getFilteredRateCards() {
        return filteredRateCards;
    }

    public void setFilteredRateCards(ArrayList<Inventory> filteredRateCards) {
        this.filteredRateCards = filteredRateCards;
    }
}
