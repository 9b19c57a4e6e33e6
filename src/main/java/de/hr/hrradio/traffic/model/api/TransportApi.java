/*
 * Fetches traffic data from configured service endpoints and turns the JSON bodies into model
 * lists with Jackson. getAllTransportMessages and getAvailableTransportRoutes each do one GET and
 * one parse. Each returns an empty list instead of null when the body holds no list.
 * getTransportMessagesForListOfRoutes builds on the first and keeps only messages whose route
 * matches one of the given routes. Nothing is kept between calls, and each call builds its own
 * ObjectMapper.
 */
package de.hr.hrradio.traffic.model.api;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.util.TransportUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class TransportApi {

    public static List<TransportMessage> getAllTransportMessages(Context context) throws IOException {
        String response = HttpJsonClient.get(context, ServiceUrlLoader.URL_CONFIG.getTransport().getMessages());

        ObjectMapper objectMapper = new ObjectMapper();
        // Enum strings the app does not know map to the enum's declared default value, if it has
        // one, instead of failing the parse.
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        TransportApiResponse transportApiResponse = objectMapper.readValue(response, TransportApiResponse.class);
        // readValue returns null for a body that is a literal JSON null, and a missing "messages"
        // field leaves the list null; both become an empty list. Malformed JSON throws a
        // JsonProcessingException, which is an IOException.
        if (transportApiResponse != null && transportApiResponse.getMessages() != null) {
            return transportApiResponse.getMessages();
        } else {
            return Collections.emptyList();
        }
    }

    public static List<TransportMessage> getTransportMessagesForListOfRoutes(Context context, List<TransportRoute> transportRoutes) throws IOException, JSONException {
        List<TransportMessage> allTransportMessages = getAllTransportMessages(context);
        // A message is kept at most once, even when several routes match, and the result keeps the
        // server's order.
        return TransportUtil.filterTransportMessages(allTransportMessages, transportRoutes);
    }

    public static List<TransportRoute> getAvailableTransportRoutes(Context context) throws IOException {
        String response = HttpJsonClient.get(context, ServiceUrlLoader.URL_CONFIG.getTransport().getAllRoutes());

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        // Same setup as for messages: a null body or a missing route list yields an empty list,
        // and malformed JSON throws.
        AvailableTransportRoutesResponse availableTransportRoutesResponse = objectMapper.readValue(response, AvailableTransportRoutesResponse.class);
        if (availableTransportRoutesResponse != null && availableTransportRoutesResponse.getTransportRoutes() != null) {
            return availableTransportRoutesResponse.getTransportRoutes();
        } else {
            return Collections.emptyList();
        }
    }
}
