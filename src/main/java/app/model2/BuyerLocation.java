/*
 * Pairs a country with a buyer; the buyer can be replaced, while the country can only be read.
 */
package app.model2;

public class BuyerLocation {
  private CountryList.Country country;
  private Customer buyer;

  public Customer getBuyer() {
    return buyer;
  }

  public CountryList.Country getCountry() {
    return country;
  }

  public void setBuyer(Customer buyer) {
    this.buyer = buyer;
  }
  
}
