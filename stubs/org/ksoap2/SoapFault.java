package org.ksoap2;

import java.io.IOException;

/** Stand-in for ksoap2's SoapFault: a soap:Fault reply, its message the faultstring. */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
