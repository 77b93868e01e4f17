/*
 * Asks a convenience-fee web service for the service fee tied to an order, a payment and a telco,
 * and returns the reply text, or "false". getServiceFee rebuilds the request on every attempt and
 * then calls initTransport, or initBackupTransport on the third attempt; each sets the shared
 * envelope and transport fields from the current request. Any exception moves on to the next
 * attempt, and the loop stops at the first call that completes.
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

public class ServiceFeeClient {

	String namespace 			= "http://reloadapp.example/";
	String methodName 			= "getserviceFee";
	String soapAction;
	SoapSerializationEnvelope envelope;
	HttpTransportSE transport;
	private String endpointUrl 		= "http://203.0.113.10/ConvenienceFeeWS/Service.asmx?op=getserviceFee";
	private String backupEndpointUrl = "http://203.0.113.10/ConvenienceFeeWS/Service.asmx?op=getserviceFee";
	

	SoapObject request= null, response = null;

	/**
	 * Builds the envelope around the current request and a transport to endpointUrl with a 60000
	 * ms timeout. Errors are only printed.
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

	/**
	 * Same as initTransport, but aimed at backupEndpointUrl. It is reached only from the third
	 * loop attempt.
	 */
	protected void initBackupTransport() {
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			transport = new HttpTransportSE(backupEndpointUrl,60000);
			transport.debug = true;
		}catch (Exception e) {
			
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}

	
	public String getServiceFee(String orderId, String paymentId, String telcoId){
		System.setProperty("http.keepAlive", "false");		
		// The value stays "false" if every attempt throws, or if a completed call has a null
		// response.
		String strResponse = "false";
		// Up to three attempts; the last one goes to the backup endpoint
		for (int i = 0; i < 3 ; i++) {
			try {
				soapAction = "http://reloadapp.example/getserviceFee"; 
				request = new SoapObject(namespace,methodName);
				
				//Add Parameter
								
				PropertyInfo order_id = new PropertyInfo();
				order_id.setName("order_id");
				order_id.setValue(orderId);
				
				PropertyInfo payment_id = new PropertyInfo();
				payment_id.setName("payment_id");
				payment_id.setValue(paymentId);
				
				// The telcoId argument is sent under the element name service_id.
				PropertyInfo service_id = new PropertyInfo();
				service_id.setName("service_id");
				service_id.setValue(telcoId);
				
				request.addProperty(order_id);
				request.addProperty(payment_id);
				request.addProperty(service_id);
				
			    // For example, if attempts 0 and 1 throw, attempt 2 uses the backup transport.
			    // Success on attempt 0 never touches it.
			    if(i==2){
					initBackupTransport();
				}else{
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
		
		return strResponse;
	}
}
