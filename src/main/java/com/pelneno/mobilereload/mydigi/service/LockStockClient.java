/*
 * Sends a SOAP 1.1 request to a web service to lock a number of stock units for a telco product at
 * a given price, and returns the service's reply as text. lockStock builds a new request object on
 * each attempt. It then calls initTransport, which wraps the request field in the shared envelope
 * and transport fields, so the request must exist before initTransport runs. Connection and
 * host-lookup failures lead to another attempt, and any other failure ends the loop.
 */
package com.pelneno.mobilereload.mydigi.service;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LockStockClient{

	String namespace = "http://www.reload-ws.example/";
	String methodName = "LockAStock";
	String soapAction;
	SoapSerializationEnvelope envelope;
	HttpTransportSE transport;
	private String endpointUrl = "http://203.0.113.10/MobileAppsReload/MobileReload_WS.asmx?op=LockAStock";

	SoapObject request= null, response = null;

	/**
	 * Builds a SOAP 1.1 envelope around whatever the request field holds at this moment, plus a
	 * transport to the endpoint with a 60000 ms timeout. A failure here is only printed, and the
	 * envelope and transport from the previous attempt stay in place.
	 */
	protected void initTransport() {
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// The dotNet flag makes ksoap2 write the body in the form that .NET ASMX services
			// expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			transport = new HttpTransportSE(endpointUrl,60000);
			transport.debug = true;
		}catch (Exception e) {
			
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}

	public String lockStock(String telcoID, String prodID, String price, String noOfStocks){
		// This turns off HTTP keep-alive for the whole JVM, not just this client. Together with
		// the Connection: close header, it means each attempt opens a new connection.
		System.setProperty("http.keepAlive", "false");		
		// null when no reply came
		String strResponse = null;
		// Up to three attempts while the request cannot reach the server; the last one reuses the
		// previous transport
		for (int i = 0; i < 3 ; i++) {
			try {
				soapAction = "http://www.reload-ws.example/LockAStock";
				request = new SoapObject(namespace,methodName);
				PropertyInfo sTelcoID = new PropertyInfo();
				sTelcoID.setName("sTelcoID");
				sTelcoID.setValue(telcoID);
				
				PropertyInfo sProdID = new PropertyInfo();
				sProdID.setName("sProdID");
				sProdID.setValue(prodID);
				
				PropertyInfo dblPrice = new PropertyInfo();
				dblPrice.setName("dblPrice");
				dblPrice.setValue(price);
				// Price and count arrive as strings but are tagged as double and int, so the
				// envelope declares those types for the service.
				dblPrice.setType(double.class);
				
				PropertyInfo iNoOfStockToLock = new PropertyInfo();
				iNoOfStockToLock.setName("iNoOfStockToLock");
				iNoOfStockToLock.setValue(noOfStocks);
				iNoOfStockToLock.setType(int.class);
				
				request.addProperty(sTelcoID);
				request.addProperty(sProdID);
				request.addProperty(dblPrice);
				request.addProperty(iNoOfStockToLock);
				if(i!=2){
					initTransport();
				}
			    
			    List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
				
				headerList.add(new HeaderProperty("Connection", "close"));
			    transport.call(soapAction, envelope, headerList);
			    // An empty string means the call completed with no result, while null means no
			    // attempt got through. For example, a refused connection on all three tries
			    // returns null.
			    strResponse = "";
			    if(envelope.getResponse() != null)
			    strResponse = envelope.getResponse().toString();
			    break;
			} catch (ConnectException | UnknownHostException e) {
				// not sent: retry
			} catch (Exception e) {
				// the server may have locked stock already: no retry
				break;
			}
		}
		
		return strResponse;
	}
}
