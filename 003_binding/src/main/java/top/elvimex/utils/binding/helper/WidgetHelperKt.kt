package top.elvimex.utils.binding.helper
