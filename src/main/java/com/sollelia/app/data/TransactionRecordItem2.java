/*
 * Holds one transaction record built for display: a title and details, an operation code, a trace
 * number, a creation time, a status and a message. The service constructor fills the first four
 * from Statics and the service's request object, then stamps the current time and sets status 1.
 * The no-arg constructor leaves every field at its default except message, which starts as an
 * empty string, so the setters must supply the rest.
 */
package com.sollelia.app.data;

import com.sollelia.app.bizlayer.MasoudService;

import java.util.Date;

public class TransactionRecordItem2
{
	/**
	 * Starts as an empty string rather than null, so getMessage returns non-null until setMessage
	 * is given null.
	 */
	private String message = "";
	private int operationCode;
	private Date time;
	private int statusType;
	private long traceNumber;
	private String title;
	private String transactionDetails;

	public TransactionRecordItem2 ()
	{
	}
	
	/**
	 * The service must already hold a request object, because setService calls getReqObj() on it
	 * twice.
	 */
	public TransactionRecordItem2 (com.sollelia.app.bizlayer.MasoudService masoudService)
	{
		this.setService(masoudService);
		this.time = new Date();
		this.statusType = 1;
	}
	
	private void setService(com.sollelia.app.bizlayer.MasoudService masoudService)
	{
		// Title and details are copied from Statics when the record is built, so later changes to
		// those values do not reach this record.
		this.title = Statics.getLastTransactionLabel();
		this.transactionDetails = Statics.getLastTransactionDetails();
		this.operationCode = masoudService.getReqObj().getPrCode();
		this.traceNumber = masoudService.getReqObj().getTraceNo();
	}
	
	public String getMessage ()
	{
		return this.message;
	}

	public int getOperationCode ()
	{
		return this.operationCode;
	}

	public int getStatusType ()
	{
		return this.statusType;
	}
	
	public Date getTime ()
	{
		return this.time;
	}

	public String getTitle ()
	{
		return this.title;
	}

	public long getTraceNumber ()
	{
		return this.traceNumber;
	}

	public String getTransactionDetails ()
	{
		return this.transactionDetails;
	}

	public void setMessage (String message)
	{
		this.message = message;
	}

	public void setOperationCode (int opcode)
	{
		this.operationCode = opcode;
	}
	
	public void setStatusType (int _statusType)
	{
		this.statusType = _statusType;
	}

	public void setTime (Date time)
	{
		this.time = time;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	public void setTraceNumber (long traceNumber)
	{
		this.traceNumber = traceNumber;
	}

	public void setTransactionDetails (String transactionDetails)
	{
		this.transactionDetails = transactionDetails;
	}
}
