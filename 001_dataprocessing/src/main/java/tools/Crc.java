/*
 * Computes a CRC-16 with the reflected polynomial 0xA001 and start value 0 over a message, leaving
 * out its first 8 and last 4 bytes.
 */
package tools;

public class Crc {
      
        private Crc() {}
        
        public static int crcChecker(byte[] data) {
                
                int len = data.length;
              
             // Reversed CRC-16 polynomial (0xA001)
                int polynom = 40961; 
                
                int crc = 0;
                
                // For a message of 8 leading bytes, a body and 4 trailing bytes, only the body is
                // checked; when the length is 12 or less the loop never runs and 0 is returned.
                for (int i=8; i < len-4; i++) {
                        int tmp = data[i % (len-4)] & 0xFF; //Unsigned byte   
                        
                        crc ^=tmp;
                        
                        for (int j=0; j<8; j++) {
                                
                                if ((crc & 0x01) != 0) crc = crc >> 1 ^ polynom;
                                
                                else crc >>= 1;
                        }
                }

                crc &= 0xFFFF;
                
                return crc;
        }

}
