/*
 * Lets tax code ask any product how its GST is applied.
 */
package app.tax;

/**
 * Tax data of a product. GstType says whether the tax is included in the selling price or added on
 * top of it.
 */
public interface TaxInfo {

    enum GstType {INCLUDE, EXCLUDE}

    GstType getGstType();
}
