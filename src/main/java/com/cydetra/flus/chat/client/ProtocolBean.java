/*
 * Holds one protocol message: header fields H_*, one named P_* field per known tag, and every
 * parameter in vParameter. get_BODYLENGTH sizes the body that follows the header from vParameter.
 */
package com.cydetra.flus.chat.client;

import java.util.Vector;

public class ProtocolBean {
	
	/*protocol*/
	public static final int  	HEDER_SIZE					= 14;
	public String		H_NM		= "";
	public String		H_IV		= "";
	public String		H_IR		= "";
	public String		H_OPCODE	= "";
	/**
	 * Body byte count after the 14-byte header, not the whole frame length.
	 */
	public int			H_LENGTH	= 0;
	public String		H_PARAMER   = "";
	
    public String   	P_RESULT	= "";   
	public String   	P_SENDERID	= "";    
	public String   	P_RECEVIERID= "";    
	public String   	P_MSGTYPE	= "";    
	public String   	P_MSGTEXT	= "";    
	public String   	P_WRTTIME	= "";    
	public String   	P_RCVTIME	= "";    
	public String   	P_RCVTYPE	= "";     
	public String   	P_IMGSEQ	= "";   
	public String   	P_OIMGWIDTH	= "";
	public String    	P_OIMGHEIGHT= "";  
	public String    	P_TIMEWIDTH	= "";
	public String    	P_TIMEHEIGHT= "";    
	public String    	P_TOKENID	= "";
	public String   	P_SESSIONID	= "";    
	public String    	P_DESCRPTION= "";  
	public String   	P_RESPONSE	= "";    

	/**
	 * Readers set this false when a frame is short or fails to decode.
	 */
	public boolean ISPROTOVAILD		= true; 
 
    public Vector<ParameterBean> vParameter = null;
    
    /**
     * Both constructors fill name "FMC" and version "001"; this one leaves opcode and IR empty.
     */
    public ProtocolBean(){
    	vParameter = new Vector<ParameterBean>();
    	H_NM = "FMC";
    	H_IV = "001";
     }
    
    public ProtocolBean(String opcode,String IR){
    	vParameter = new Vector<ParameterBean>();
    	H_OPCODE = opcode;
    	H_IR = IR;
    	H_NM = "FMC";
    	H_IV = "001";
     }

    /**
     * Each parameter costs 3 bytes plus its value bytes, so values "ab" and "xyz" give 5 + 6 = 11;
     * calling getLENGTH also refreshes each parameter's LENGTH.
     */
    public int get_BODYLENGTH() {
        int iLenth = 0;
        
        for(int i=0; i<vParameter.size(); i++)
	    {
        	ParameterBean PB = vParameter.elementAt(i);
	    	iLenth += 3;//tag(1) + length(2)
	    	iLenth += PB.getLENGTH();
	    }
        
        return iLenth;
    }
    
}
