package store

import dao.StreamErrorAckDao

/** The store of stream_error_ack rows (upload attempts of stream error reports), over its Room DAO. */
class StreamErrorAckStore(val dao: StreamErrorAckDao)
