package de.hr.appcommonslibrary.sophora.model.teaser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The tweet of a {@link TwitterTeaser}; no field of it is read, so Jackson skips all of them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tweet implements Serializable {

    /**
     * Jackson creates instances through this no-argument constructor.
     */
    public Tweet() {
    }
}
