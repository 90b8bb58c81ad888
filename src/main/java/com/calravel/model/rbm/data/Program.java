/*
 * Serializable bean for an on-demand program, filled by setters; its network and segment list are
 * held by reference, so serializing a Program, or a Segment that points to one, carries both
 * along.
 */
package com.calravel.model.rbm.data;

import java.io.Serializable;
import java.util.List;

/**
 * An on-demand program of the station service, with the segments (episodes) asked for.
 */
public class Program implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String title;
    private String url;
    private String programLogo;
    private Network network;
    private List<Segment> segments;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgramLogo(String programLogo) {
        this.programLogo = programLogo;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Answers the list held, not a copy, so a caller's changes show in the program.
     */
    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }
}
