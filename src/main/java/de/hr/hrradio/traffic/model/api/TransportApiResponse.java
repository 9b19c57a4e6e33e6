/*
 * Jackson target for the message endpoint's body. Only the messages list is bound, and other
 * top-level fields are ignored instead of causing a parse error.
 */
package de.hr.hrradio.traffic.model.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.hr.hrradio.traffic.model.TransportMessage;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransportApiResponse implements Serializable {
    private List<TransportMessage> messages;

    public List<TransportMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<TransportMessage> messages) {
        this.messages = messages;
    }
}
