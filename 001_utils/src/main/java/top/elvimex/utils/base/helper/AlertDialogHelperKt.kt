package top.elvimex.utils.base.helper
