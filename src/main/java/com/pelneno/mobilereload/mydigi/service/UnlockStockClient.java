/*
 * Asks the stock service to release a lock named by the string passed in, and returns the reply
 * text. The request is rebuilt on each of up to three attempts, and initTransport sets the shared
 * envelope and transport fields except on the third attempt. If every attempt throws, the method
 * returns the text "false".
 */
package com.pelneno.mobilereload.mydigi.service;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UnlockStockClient{

	String namespace = "http://www.reload-ws.example/";
	String methodName = "UnlockAStock";
	String soapAction;
	SoapSerializationEnvelope envelope;
	HttpTransportSE transport;
	private String endpointUrl = "http://203.0.113.10/MobileAppsReload/MobileReload_WS.asmx?op=UnlockAStock";

	SoapObject request= null, response = null;

	/**
	 * Wraps the current request in a new envelope and a transport with a 60000 ms timeout. Errors
	 * are printed only.
	 */
	protected void initTransport() {
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			transport = new HttpTransportSE(endpointUrl,60000);
			transport.debug = true;
		}catch (Exception e) {
			
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}

	public String unlockStock(String lockStock){
		// answered starts true and turns false only when the loop runs out. sent just copies it.
		boolean answered = true, sent = false;
		System.setProperty("http.keepAlive", "false");		
		// A completed call whose response is null returns this empty string.
		String strResponse = "";
		// Up to three attempts; the last one reuses the previous transport
		int i;
		// i is declared outside the loop so its final value shows whether a break happened. A
		// break leaves it at 0, 1 or 2, and running out leaves it at 3.
		for (i = 0; i < 3 ; i++) {
			try {
				soapAction = "http://www.reload-ws.example/UnlockAStock";
				request = new SoapObject(namespace,methodName);
				PropertyInfo sLock = new PropertyInfo();
				sLock.setName("sLock");
				sLock.setValue(lockStock);
				
				request.addProperty(sLock);
				
				if(i!=2){
					initTransport();
				}
			    
			    List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
				
				headerList.add(new HeaderProperty("Connection", "close"));
			    transport.call(soapAction, envelope, headerList);
			    if(envelope.getResponse() != null)
			    strResponse = envelope.getResponse().toString();
			    break;
			} catch (Exception e) {
				// retry
			}
		}
		
		// Every attempt failed
		if(i==3){
			answered = false;
		}
		sent = answered;
		// For example, three thrown attempts give i = 3 and sent = false, and "" + false turns the
		// result into "false".
		if(!sent)
		strResponse = ""+sent;
		
		return strResponse;
	}
}
