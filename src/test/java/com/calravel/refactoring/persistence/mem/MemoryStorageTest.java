package com.calravel.refactoring.persistence.mem;

import static org.junit.Assert.*;

import com.calravel.model.rbm.data.Program;
import com.calravel.model.rbm.data.Schedule;
import com.calravel.refactoring.persistence.mem.MemoryStorage.Daos;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

public class MemoryStorageTest {

    @Test
    public void daosKeepProgramsAndOneScheduleStoragePerServiceAndDay() {
        Program program = new Program();
        assertSame(program, Daos.programs.get(Daos.programs.create(program)).get());
        Date morning = new GregorianCalendar(2026, 11, 10, 8, 0).getTime();
        Date night = new GregorianCalendar(2026, 11, 10, 23, 59, 59).getTime();
        MemoryStorage<Schedule> schedules = Daos.liveSchedule(5, morning);
        assertSame(schedules, Daos.liveSchedule(5, night));
        assertNotSame(schedules, Daos.liveSchedule(6, morning));
        assertNotSame(schedules, Daos.liveSchedule(5, new GregorianCalendar(2026, 11, 11).getTime()));
        assertEquals(new GregorianCalendar(2026, 11, 10).getTime(), Daos.removeTime(night));
    }

    @Test
    public void idsShiftOnDeleteAndOutOfRangeIdsGiveEmpty() {
        MemoryStorage<String> storage = new MemoryStorage<>();
        for (String s : new String[]{"a", "b", "c", "d"}) storage.create(s);
        storage.delete(0);
        assertEquals("b", storage.get(0).get());
        assertFalse(storage.get(3).isPresent());
        assertFalse(storage.get(-1).isPresent());
        storage.delete("c"::equals);
        storage.update(s -> s.map(String::toUpperCase));
        assertEquals(Arrays.asList("B", "D"), storage.list());
    }
}
