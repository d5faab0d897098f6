/*
 * Holds an API response listing countries, each with a code, a currency symbol, a decimal length,
 * validation rules and customer support profiles.
 */
package app.model2;

import api.ApiResponse;

import app.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class CountryList extends ApiResponse {

    public ArrayList<Country> data;

    public static class Country {

        private String code;

        private String name;

        private String origin;

        private int decimalLength;

        private ValidationRules validation;

        private List<UserProfile> customerSupports;

        /**
         * This is the only public field; the rest are private, and name is read only through
         * toString.
         */
        public String currencySymbol;

        public String getCode() {
            return code;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public int getDecimalLength() {
            return decimalLength;
        }

        public List<UserProfile> getCustomerSupports(){
            return customerSupports;
        }

        public String getOrigin() {
            return origin;
        }

        public ValidationRules getValidation() {
            // Never returns null: when no rules are stored, each call builds a fresh
            // ValidationRules with every limit at zero and a null tax format, so edits to it are
            // not kept.
            ValidationRules validation = this.validation;
            return validation == null ? new ValidationRules() : validation;
        }

        @Override
        public String toString() {
            // For example, name India and code IN give "India | IN".
            return name + " | " + code;
        }
    }
}
