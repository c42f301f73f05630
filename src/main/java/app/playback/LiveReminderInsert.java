/*
 * Writes one live event reminder row for a profile into live_event_reminders, using conflict mode
 * replace. It returns, as a Long, the row ID that insertWithOnConflict gives, or -1 if the insert
 * failed. As a two-argument coroutine lambda, invoke builds a copy through create and runs the
 * insert immediately with Unit.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.coroutines.ArityLambda;
import continuations.Continuation;
import s3.Unit;
import coroutines.CoroutineScope;
import functions.Function2;
import results.ResultKt;
import text.StringUtils;

public final class LiveReminderInsert extends ArityLambda implements Function2 {
    public final LocalStore store;
    public final String profileId;
    public final String eventId;
    public final ContentKind contentType;
    public final String channelId;
    public final String eventTitle;
    public final long startsAt;
    public final Long endsAt;
    public final Long remindAt;

    public LiveReminderInsert(LocalStore store, String profileId, String eventId, ContentKind contentType, String channelId, String eventTitle, long startsAt, Long endsAt, Long remindAt, Continuation continuation) {
        super(2, continuation);
        this.store = store;
        this.profileId = profileId;
        this.eventId = eventId;
        this.contentType = contentType;
        this.channelId = channelId;
        this.eventTitle = eventTitle;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
        this.remindAt = remindAt;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // A single insert statement is issued, so no explicit transaction is opened here.
        SQLiteDatabase database = store.db.writableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("profile_id", profileId);
        contentValues.put("event_id", eventId);
        // The ContentKind's key string is stored, not the enum object.
        contentValues.put("content_type", contentType.key);
        contentValues.put("channel_id", channelId);
        // A null title, or one that StringUtils.isBlank accepts, is written as SQL NULL rather
        // than as text.
        if (eventTitle == null || StringUtils.isBlank(eventTitle)) {
            contentValues.putNull("event_title");
        }
        else {
            contentValues.put("event_title", eventTitle);
        }
        contentValues.put("starts_at", Long.valueOf(startsAt));
        // The optional end and reminder times are written as explicit NULL columns when they are
        // absent, instead of being left out of the row.
        if (endsAt != null) {
            contentValues.put("ends_at", endsAt);
        }
        else {
            contentValues.putNull("ends_at");
        }
        if (remindAt != null) {
            contentValues.put("remind_at", remindAt);
        }
        else {
            contentValues.putNull("remind_at");
        }
        // 5 = SQLiteDatabase.CONFLICT_REPLACE
        return Long.valueOf(database.insertWithOnConflict("live_event_reminders", null, contentValues, 5));
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LiveReminderInsert(store, profileId, eventId, contentType, channelId, eventTitle, startsAt, endsAt, remindAt, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Unlike the catalog savers, this returns the body's value, so the caller receives the row
        // ID as a Long.
        return ((LiveReminderInsert) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
