package com.calravel.pra.registration;

import com.annimon.stream.Optional;
import com.calravel.model.rbm.Credentials;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Registration of this device with the station service: where the service asks for it, the user
 * fills in the service's form and the device gets a login and password.
 */
public final class Registration {

    private Registration() {
    }

    public interface Model {
        /** The saved credentials, empty until the device has registered. */
        Optional<Credentials> getCreds();

        /** The form this device must fill in, or null when it need not register. */
        FormConfig getForm() throws IOException;

        /** Sends the filled-in form, keyed by field name, and saves the credentials answered. */
        Credentials register(Map<String, String> fields) throws IOException;
    }

    /**
     * The registration form as the station service describes it.
     */
    public static class FormConfig {
        private String title;
        private List<Field> fields;

        public String getTitle() {
            return title;
        }

        public List<Field> getFields() {
            return fields;
        }
    }

    public static class Field {
        private String name;
        private String label;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }
    }
}
