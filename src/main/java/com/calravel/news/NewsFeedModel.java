package com.calravel.news;

import com.calravel.model.rbm.data.Segment;

import java.util.List;

/**
 * One group of ExpandedNewsAdapter: a feed's title and its segments.
 */
public class NewsFeedModel {
    public String title;
    public List<Segment> segments;
}
