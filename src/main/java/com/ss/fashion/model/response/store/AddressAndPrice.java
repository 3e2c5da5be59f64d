/*
 * Models a response envelope whose payload pairs a list of price entries with a list of provinces,
 * each province holding its districts. Next to the payload the outer object carries a numeric
 * code, a status text and an untyped message. Every nested level is a static class with plain
 * getters and setters. Price, province and district rows each carry their own selected flag, so a
 * selection is recorded on the row itself rather than in a separate list.
 */
package com.ss.fashion.model.response.store;

import java.io.Serializable;
import java.util.List;

public class AddressAndPrice implements Serializable {
    /**
     * code and status are separate fields, and nothing here ties a numeric code to a particular
     * status text.
     */
    private int code;
    private Contents contents;
    /**
     * message is typed Object so it can hold whatever value the sender supplied, text or
     * structured. Callers must check its runtime type before using it.
     */
    private Object message;
    private String status;

    public int getCode() {
        return code;
    }

    public Contents getContents() {
        return contents;
    }

    public Object getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class Contents {
        /**
         * Both lists are stored by reference and read back as null when never set, so an empty
         * payload and a missing one look different.
         */
        private List<Prices> prices;
        private List<Provinces> provinces;

        public List<Prices> getPrices() {
            return prices;
        }

        public List<Provinces> getProvinces() {
            return provinces;
        }

        public void setPrices(List<Prices> prices) {
            this.prices = prices;
        }

        public void setProvinces(List<Provinces> provinces) {
            this.provinces = provinces;
        }

        public static class Prices {
            private String businessName;
            private String businessType;
            private int id;
            /**
             * The field is isSelected, but the accessors are isSelected() and setIsSelected().
             * Under JavaBeans naming these give the read and write sides different property names,
             * so renaming either one can change how a bean-based mapper fills or reads this flag.
             */
            private boolean isSelected;
            private int position;
            /**
             * value is a whole int, so any amount it carries has no fractional part.
             */
            private int value;

            public String getBusinessName() {
                return businessName;
            }

            public String getBusinessType() {
                return businessType;
            }

            public int getId() {
                return id;
            }

            public int getPosition() {
                return position;
            }

            public int getValue() {
                return value;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setBusinessName(String businessName) {
                this.businessName = businessName;
            }

            public void setBusinessType(String businessType) {
                this.businessType = businessType;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIsSelected(boolean selected) {
                isSelected = selected;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        public static class Provinces {
            /**
             * Each province owns its own district list, stored by reference from the setter.
             */
            private List<DistrictList> districtList;
            private int id;
            /**
             * isAvailable is an Object rather than a boolean, so it may be null, a Boolean, or
             * some other value, depending on what filled it.
             */
            private Object isAvailable;
            private boolean isSelected;
            private String provinceName;
            private String type;

            public List<DistrictList> getDistrictList() {
                return districtList;
            }

            public int getId() {
                return id;
            }

            public Object getIsAvailable() {
                return isAvailable;
            }

            public String getProvinceName() {
                return provinceName;
            }

            public String getType() {
                return type;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setDistrictList(List<DistrictList> districtList) {
                this.districtList = districtList;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIsAvailable(Object isAvailable) {
                this.isAvailable = isAvailable;
            }

            public void setIsSelected(boolean selected) {
                isSelected = selected;
            }

            public void setProvinceName(String provinceName) {
                this.provinceName = provinceName;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * District level. Like the other rows it carries a type string and its own selected
             * flag, with no link back to the province that holds it.
             */
            public static class DistrictList {
                private String districtName;
                private int id;
                private boolean isSelected;
                private String type;

                public String getDistrictName() {
                    return districtName;
                }

                public int getId() {
                    return id;
                }

                public String getType() {
                    return type;
                }

                public boolean isSelected() {
                    return isSelected;
                }

                public void setDistrictName(String districtName) {
                    this.districtName = districtName;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setIsSelected(boolean selected) {
                    isSelected = selected;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }
    }
}
