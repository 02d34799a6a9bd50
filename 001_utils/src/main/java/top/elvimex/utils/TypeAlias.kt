/*
 * Gives alternate names to Room annotations, so entity and database code can refer to them by
 * these names; PrimaryKey and Index each get two aliases.
 */
package top.elvimex.utils

typealias Id = androidx.room.PrimaryKey
typealias IgnoredByRoom = androidx.room.Ignore
typealias Indexerd = androidx.room.Index

typealias IndexAnnotation = androidx.room.Index
typealias PrimaryKeyAnnotation = androidx.room.PrimaryKey
typealias ColumnInfoAnnotation = androidx.room.ColumnInfo
typealias EntityAnnotation = androidx.room.Entity
typealias DatabaseAnnotation = androidx.room.Database
