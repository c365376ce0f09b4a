/*
 * Stand-in for the JSR 120 (Wireless Messaging API) type of the same name, which no registry
 * serves: only the members this program and the SMS stand-in call.
 */
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
