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

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
