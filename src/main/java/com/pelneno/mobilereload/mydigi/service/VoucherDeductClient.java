/*
 * Deducts a voucher amount for a user by sending email, mobile number, voucher code, top-up amount
 * and order ID to a web service in one SOAP 1.1 call. It returns the service's primitive reply as
 * text, or "" on any failure. The request, envelope and transport are all local to
 * deductVoucherAmount, so nothing is shared between calls and there is a single attempt.
 */
package com.pelneno.mobilereload.mydigi.service;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VoucherDeductClient {
	String namespace 			= "http://reload-ws.example/";
	String methodName 			= "DeductVoucherAmount";
	String endpointUrl 		= "http://203.0.113.10:100/AppUser/UserAcc.asmx";
	String soapAction = "http://reload-ws.example/DeductVoucherAmount";
	
	public String deductVoucherAmount(String email, String mobileNo, String voucherCode, String topupAmount, String orderId){
	// On API levels above 9 this sets a thread policy that permits everything. That lets the
	// blocking network call below run even on the main thread without StrictMode stopping it.
	if (Build.VERSION.SDK_INT > 9) 
	{
	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	  StrictMode.setThreadPolicy(policy);
	}
	//Using the method name
	SoapObject Request = new SoapObject(namespace, methodName);
	
	PropertyInfo defaultEmail = new PropertyInfo();
	defaultEmail.setName("email");
	defaultEmail.setValue(email);
	// Every parameter, top-up amount included, is declared as a String in the envelope.
	defaultEmail.setType(String.class);
	
	PropertyInfo phoneno = new PropertyInfo();
	phoneno.setName("_mobileNo");
	phoneno.setValue(mobileNo);
	phoneno.setType(String.class);
	
	PropertyInfo voucherNo = new PropertyInfo();
	voucherNo.setName("_voucherCode");
	voucherNo.setValue(voucherCode);
	voucherNo.setType(String.class);
	
	PropertyInfo amount = new PropertyInfo();
	amount.setName("_topupAmount");
	amount.setValue(topupAmount);
	amount.setType(String.class);
	
	PropertyInfo orderID = new PropertyInfo();
	orderID.setName("orderID");
	orderID.setValue(orderId);
	orderID.setType(String.class);
	
	Request.addProperty(defaultEmail);
	Request.addProperty(phoneno);
	Request.addProperty(voucherNo);
	Request.addProperty(amount);
	Request.addProperty(orderID);

	//Create envelope
	SoapSerializationEnvelope soapEnvelope = 
	new SoapSerializationEnvelope(SoapEnvelope.VER11);
	soapEnvelope.setOutputSoapObject(Request);
	soapEnvelope.dotNet = true;

	//Create HTTP call object
	HttpTransportSE androidHttpTransport = 
	new HttpTransportSE(endpointUrl);

	try 
	{
		String result = "";
		//Invoke web service
		androidHttpTransport.call(soapAction, soapEnvelope);
		// The cast expects a primitive reply. A complex object fails the cast, and a null response
		// fails at toString; both end up in the catch and return "".
		SoapPrimitive getResult = (SoapPrimitive)soapEnvelope.getResponse();
		result = getResult.toString();
		Log.d("Converter", result);
		return result;
	}
	catch (Exception e)
	{
		e.printStackTrace();
		// An empty string stands for every kind of failure, including network errors, SOAP faults
		// and unexpected reply shapes.
		return "";
	}
	}
}
