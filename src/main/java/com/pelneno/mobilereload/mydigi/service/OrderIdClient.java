/*
 * Requests an order identifier from a payment back end by sending eight string parameters in one
 * SOAP 1.1 call. getOrderId fills the shared request field first and then calls initTransport,
 * which wraps that request in the envelope and transport fields. There is a single attempt, and
 * any failure while building or calling is reported as the string "false".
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

public class OrderIdClient{

	String namespace 			= "http://reloadapp.example/";
	String methodName 			= "GetOrderID_MobileReload";
	String soapAction;
	SoapSerializationEnvelope envelope;
	HttpTransportSE transport;
	private String endpointUrl 		= "http://203.0.113.10/PaymentBackend_ver2/Service1.asmx?op=GetOrderID_MobileReload";
	
	SoapObject request= null, response = null;

	/**
	 * Builds a SOAP 1.1 envelope around the current request and a transport with a 60000 ms
	 * timeout. An error is printed and not passed on, so the call that follows can still fail and
	 * land in getOrderId's catch.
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

	public String getOrderId(String telcoID, String prodID,
			String reloadAmt, String sLock, String PhoneNo,
			String OStype, String Email, String refCode){

		try{
			soapAction = "http://reloadapp.example/GetOrderID_MobileReload";

			request = new SoapObject(namespace,methodName);
			PropertyInfo TelcoID = new PropertyInfo();
			TelcoID.setName("TelcoID");
			TelcoID.setValue(telcoID);

			PropertyInfo ProdID = new PropertyInfo();
			ProdID.setName("ProdID");
			ProdID.setValue(prodID);

			PropertyInfo ReloadAmt = new PropertyInfo();
			// The element names sent are these string literals exactly, such as "reloadAmt" in
			// lower camel case next to "TelcoID". Renaming a variable changes nothing, but editing
			// a literal changes the request.
			ReloadAmt.setName("reloadAmt");
			ReloadAmt.setValue(reloadAmt);

			PropertyInfo StockLock = new PropertyInfo();
			StockLock.setName("sLock");
			StockLock.setValue(sLock);

			PropertyInfo PhoneNo1 = new PropertyInfo();
			PhoneNo1.setName("PhoneNo");
			PhoneNo1.setValue(PhoneNo);

			PropertyInfo OSType = new PropertyInfo();
			OSType.setName("OStype");
			OSType.setValue(OStype);

			PropertyInfo refernceCode = new PropertyInfo();
			refernceCode.setName("refCode");
			refernceCode.setValue(refCode);

			PropertyInfo emailAddress = new PropertyInfo();
			emailAddress.setName("Email");
			emailAddress.setValue(Email);

			// The order of these addProperty calls sets the element order in the body. Email goes
			// last even though it is the seventh method parameter, after refCode.
			request.addProperty(TelcoID);
			request.addProperty(ProdID);
			request.addProperty(ReloadAmt);
			request.addProperty(StockLock);
			request.addProperty(PhoneNo1);
			request.addProperty(OSType);
			request.addProperty(refernceCode);
			request.addProperty(emailAddress);

			// This must run after the request is built, because the envelope takes the request
			// field at this point.
			initTransport();

			List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();

			headerList.add(new HeaderProperty("Connection", "close"));
			try{
				transport.call(soapAction, envelope, headerList);
				// A completed call with no result returns "", which is different from the "false"
				// returned on failure.
				String result = "";
				if(envelope.getResponse() != null)
					result = envelope.getResponse().toString();
				return result;
			}catch(Exception e){

				return "false";
			}
		}catch (Exception e) {
			return "false";
		}

	}

}
