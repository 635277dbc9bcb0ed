package com.evvavel.rds
