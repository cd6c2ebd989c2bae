package com.talnelia.ssa.dataManager.data;

import android.os.Handler;

import java.util.ArrayList;

/**
 * One queued command. The prev and next links belong to CommandList.
 */
public class CommandListItem {

        //Общие поля для всех видов команд
        public String request;
        public String header;
        public String secret;
        public long lastResponseTime;
        public Handler completeHandler;

        //Параметры для команды Single Scan
        public long startFrequency;
        public long stepFrequency;
        public long intermediateFrequency;
        public int rangeIndex;
        public boolean useOldScanAlgorithm;

        public long progressStartTime = 0;
        /**
         * Stream commands are the ones removeStreamCommands drops.
         */
        public boolean isStreamCommand = false;
        /**
         * While the head has this set, a FRONT push lands behind it instead of in front.
         */
        public boolean inProgress = false; //Обработка команды в текущий момент выполняется
        /**
         * While this is set, removeStreamCommands keeps the item.
         */
        public boolean inResponseReceiving = false; //Получение ответа команды в текущий момент выполняется
        public boolean isComplete = false; //Команда считается выполненной, если получен правильный ответ
        public ArrayList<String> response = new ArrayList<>();
        public int frequencyIndex = 0; // Для команд получения данных проверяет, какие частоты ещё нужно получить
        public int lastCheckIndex = 0;
        public byte[] dataPart = null;
        public int dataPartIndex = 0;
        public int pointsCount = 0;
        public long streamStartTime = 0;
        public int level = 0;

        public CommandListItem prev = null;
        public CommandListItem next = null;
}
