/*
 * Serializable bean for a program's network, filled only through setters; it has no getters, so it
 * travels as part of a serialized Program.
 */
package com.calravel.model.rbm.data;

import java.io.Serializable;

/**
 * The network a program belongs to.
 */
public class Network implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String url;
    private String logoUrl;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
