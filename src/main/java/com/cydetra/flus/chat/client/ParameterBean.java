/*
 * Holds one tag-length-value parameter of a frame body.
 */
package com.cydetra.flus.chat.client;

public class ParameterBean {
	
	public int		TAG				= 0;
	public int	 	LENGTH 			= 0;
	public String 	VALUE 			= "";

	public ParameterBean() {
	  
	}
	/**
	 * Recomputes LENGTH as VALUE's byte count in the default charset; a null VALUE returns 0 and
	 * leaves LENGTH unchanged.
	 */
	public int getLENGTH() {
        int i;
        
        if(VALUE == null)
        	i = 0;
        else 
        {
        	byte [] bBuffer = VALUE.getBytes();
        	LENGTH = bBuffer.length;
        	i = LENGTH;
        }
        
		return i;
	}

}
