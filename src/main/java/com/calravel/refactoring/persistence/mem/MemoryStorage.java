/*
 * Keeps items in an in-memory list whose positions serve as ids, with stream queries and
 * whole-list rewrites. create returns the index at insertion, so deleting by id or by predicate
 * shifts later items and changes their ids. Daos holds shared static stores, including schedule
 * stores grouped by service id and then by day.
 */
package com.calravel.refactoring.persistence.mem;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.calravel.commons.collect.Maps;
import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.Schedule;
import com.calravel.model.rbm.data.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class MemoryStorage<T> {

    private ArrayList<T> mData = new ArrayList<>(50);

    public Stream<T> stream() {
        return Stream.of(mData);
    }

    public List<T> list() {
        return mData;
    }

    public int create(T item) {
        mData.add(item);
        // The id is the new index: the first item gets 0 and the third gets 2.
        return mData.size() - 1;
    }

    public Optional<T> get(int id) {
        // Any out-of-range id, negative ones included, gives an empty Optional instead of
        // throwing.
        return (isInBound(id) ? Optional.of(mData.get(id)) : Optional.<T>empty());
    }

    public void update(Function<Stream<T>, Stream<T>> fn) {
        // Replaces the whole list with the function's result over a stream of the current items,
        // so one call can filter or map everything.
        mData = (ArrayList<T>) fn.apply(stream()).toList();
    }

    public void delete(int id) {
        if (isInBound(id)) {
            // Removal by index lowers the id of every later item by one.
            mData.remove(id);
        }
    }

    public void delete(Predicate<T> pred) {
        update(it -> it.filterNot(pred));
    }

    private boolean isInBound(int id) {
        return id >= 0 && id < mData.size();
    }

    public static class Daos {
        public static final MemoryStorage<Station> stations = new MemoryStorage<>();
        public static final MemoryStorage<Program> programs = new MemoryStorage<>();
        public static final Map<Integer, Date> programViewDate = new HashMap<>();
        private static final Map<Integer, Map<Date, MemoryStorage<Schedule>>> schedules =
            Maps.hashMapGen(unused -> Maps.hashMapGen(unused2 -> new MemoryStorage<>()));

        public static MemoryStorage<Schedule> liveSchedule(int serviceId, Date day) {
            Map<Date, MemoryStorage<Schedule>> schedulesForId = schedules.get(serviceId);
            // The day is cut to local midnight, so any time on the same date finds the same
            // storage.
            return schedulesForId.get(removeTime(day));
        }

        public static Date removeTime(Date d) {
            // Uses the default time zone, so 14:35:10.250 becomes 00:00:00.000 of the same local
            // day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }
    }
}
