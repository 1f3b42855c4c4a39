/*
 * Sort orders with int codes 0 to 7, matching their declaration order.
 */
package com.rm.constants;

public enum SortTypeEnum {
	
	NAME_ASC(0),NAME_DESC(1),DURATION_ASC(2),DURATION_DESC(3),LAST_CALL_TIME_ASC(4),
	LAST_CALL_TIME_DESC(5), CALL_DATE_ASC(6),CALL_DATE_DESC(7);

        /**
         * The initial 3 is always replaced by the constructor.
         */
        private int value = 3;
        
        private SortTypeEnum(int in) {
            this.value = in;
        }
        
        public int getValue() {
            return this.value;
        }
        
        /**
         * Unknown codes fall back to DURATION_DESC, so getEnum(9) gives DURATION_DESC.
         */
        public static SortTypeEnum getEnum(int in ) {
        
            SortTypeEnum retEnum = DURATION_DESC;
            for(SortTypeEnum enm : SortTypeEnum.values()) {
            
                if(enm.getValue()==in) {
                
                    retEnum= enm;
                    break;
                }
            }
            return retEnum;
        }
}
