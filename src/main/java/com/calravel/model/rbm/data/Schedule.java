package com.calravel.model.rbm.data;

/**
 * An entry of a service's live schedule, as MemoryStorage.Daos keeps them per service and day.
 */
public class Schedule {
}
