/*
 * Grouping modes for call lists, each carrying an int code.
 */
package com.rm.constants;

public enum DisplayTypeEnum {
	
	GRP_BY_CONTACT(0),GRP_BY_DATE(1);

        private int value = 0;
        
        private DisplayTypeEnum(int in) {
            this.value = in;
        }
        
        public int getValue() {
            return this.value;
        }
        
        /**
         * Scans for a matching code and falls back to GRP_BY_CONTACT, so getEnum(5) gives
         * GRP_BY_CONTACT.
         */
        public static DisplayTypeEnum getEnum(int in ) {
        
            DisplayTypeEnum retEnum = GRP_BY_CONTACT;
            for(DisplayTypeEnum enm : DisplayTypeEnum.values()) {
            
                if(enm.getValue()==in) {
                
                    retEnum= enm;
                    break;
                }
            }
            return retEnum;
        }
}
